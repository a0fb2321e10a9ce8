/*
 * Feeds an expandable sticky-header list with two kinds of editable rows: saved entries passed to
 * the constructor, and candidate entries built from a chosen ticker array with zeroed prices.
 * notifyDataSetChanged rebuilds one flat list, mAllISmatTItem. Saved rows come first and are
 * tagged "a", candidates follow and are tagged "z", and this index-aligned tag list decides the
 * row layout, the header and the section in getView, getHeaderView and the SectionIndexer methods.
 * Text and key listeners copy candidate-row edits into the shared item objects. Add and delete
 * buttons send the typed values through MainActivity's asyncT helper, and on success the add
 * fragment reloads its queue. The header's list label opens a dialog that swaps the candidate
 * ticker array and rebuilds the list.
 */
package com.albeto.easytrading;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

/**
 * Headers come from StickyListHeadersAdapter through getHeaderId and getHeaderView. SectionIndexer
 * maps between sections and row positions using mSectionIndices and mSectionLetters, which
 * notifyDataSetChanged refreshes together.
 */
public class SmartVN30EditAdapter extends BaseAdapter implements StickyListHeadersAdapter,
        SectionIndexer {

    /**
     * The flat list the list view actually shows, rebuilt by getSectionIndices. The positions
     * passed to getView, getItem and every row listener index into it, so every saved item sits
     * before every candidate.
     */
    private ArrayList<SmartVN30Item> mAllISmatTItem;
    /**
     * Saved entries handed in by the constructor and shown first. The same list object is kept, so
     * changes the caller makes to it appear on the next notifyDataSetChanged, until clear replaces
     * it with a new empty list.
     */
    private ArrayList<SmartVN30Item> mSmatTItem;
    /**
     * The full candidate list for the current ticker array; creatListItemEdit replaces it.
     */
    private ArrayList<SmartVN30Item> mSmatTItemHistory;
    /**
     * The candidates actually shown: either a copy of mSmatTItemHistory, or the subset
     * checkDateFormHistory keeps when dateChosse is set. It holds the same item objects, so values
     * typed into a candidate row also land in mSmatTItemHistory.
     */
    private ArrayList<SmartVN30Item> mSmatTItemHistoryChosseDate;
    private final Context mContext;
    /**
     * One tag per row, index-aligned with mAllISmatTItem: "a" for the saved section and "z" for
     * candidates.
     */
    private ArrayList<String> mSectionTags;
    /**
     * The start position of each section in mAllISmatTItem. When candidates are shown it holds 0,
     * then the saved count, or 1 when the saved list is empty and a placeholder fills that
     * section.
     */
    private int[] mSectionIndices;
    /**
     * The first letter of the tag at each section start, returned by getSections.
     */
    private Character[] mSectionLetters;
    private LayoutInflater mInflater;
    /**
     * When set, notifyDataSetChanged shows only the candidates that checkDateFormHistory keeps.
     * When null, all candidates are shown.
     */
    Date dateChosse = null;
    ExpandableStickyListHeadersListView mListView = null;
    Timer mTimer = null;
    HashMap<String, Integer> mHashMap = null;
    private Boolean mIsAdmin = false;
    int year;
    int month;
    int day;
    /**
     * The ticker arrays the header dialog can load as candidate rows. Dialog choices 0 to 5 pick
     * VN30, VN100, HSX, HNX, HNX30 and UPCOM, in that order.
     */
    private String[] itemsVN30 = new String[]{"BID", "BMP", "BVH", "CII", "CTD", "CTG", "DHG", "DPM", "FPT", "GAS", "GMD", "HPG", "HSG", "KDC", "MBB", "MSN", "MWG", "NT2", "NVL", "PLX", "REE", "ROS", "SAB", "SBT", "SSI", "STB", "VCB", "VIC", "VJC", "VNM"};
    private String[] itemsVN100 = new String[]{"ASM", "BFC", "BIC", "BID", "BMI", "BMP", "BVH", "CAV", "CHP", "CII", "CMG", "CNG", "CSM", "CSV", "CTD", "CTG", "DCM", "DHG", "DIG", "DLG", "DMC", "DPM", "DPR", "DQC", "DRC", "DRH", "DXG", "ELC", "EVE", "FCN", "FIT", "FLC", "FPT", "GAS", "GMD", "GTN", "HAG", "HBC", "HCM", "HDG", "HHS", "HNG", "HPG", "HQC", "HSG", "HT1", "IJC", "IMP", "ITA", "KBC", "KDC", "KDH", "KSB", "LIX", "MBB", "MSN", "MWG", "NBB", "NCT", "NKG", "NLG", "NNC", "NSC", "NT2", "NVL", "PAC", "PC1", "PDR", "PGD", "PGI", "PHR", "PNJ", "PPC", "PTB", "PVD", "PVT", "QCG", "REE", "ROS", "SAB", "SAM", "SBT", "SCR", "SJD", "SJS", "SKG", "SSI", "STB", "STG", "TCH", "VCB", "VFG", "VHC", "VIC", "VNM", "VNS", "VSC", "VSH"};
    private String[] itemsHSX = new String[]{"AAA", "AAM", "ABT", "ACC", "ACL", "ADS", "AGF", "AGM", "AGR", "AMD", "ANV", "APC", "APG", "ASM", "ASP", "AST", "ATG", "BBC", "BCE", "BCG", "BFC", "BHN", "BIC", "BID", "BMC", "BMI", "BMP", "BRC", "BSI", "BTP", "BTT", "BVH", "BWE", "C32", "C47", "CAV", "CCI", "CCL", "CDC", "CEE", "CHP", "CIG", "CII", "CLC", "CLG", "CLL", "CLW", "CMG", "CMT", "CMV", "CMX", "CNG", "COM", "CRC", "CRE", "CSM", "CSV", "CTD", "CTF", "CTG", "CTI", "CTS", "CVT", "D2D", "DAG", "DAH", "DAT", "DBD", "DCL", "DCM", "DGW", "DHA", "DHC", "DHG", "DHM", "DIC", "DIG", "DLG", "DMC", "DPG", "DPM", "DPR", "DQC", "DRC", "DRH", "DRL", "DSN", "DTA", "DTL", "DTT", "DVP", "DXG", "DXV", "E1VFVN30", "EIB", "ELC", "EMC", "EVE", "EVG", "FCM", "FCN", "FDC", "FIT", "FLC", "FMC", "FPT", "FRT", "FTM", "FTS", "FUCTVGF1", "FUCVREIT", "FUESSV50", "GAS", "GDT", "GEX", "GIL", "GMC", "GMD", "GSP", "GTA", "GTN", "HAG", "HAH", "HAI", "HAP", "HAR", "HAS", "HAX", "HBC", "HCD", "HCM", "HDB", "HDC", "HDG", "HHS", "HID", "HII", "HLG", "HMC", "HNG", "HOT", "HPG", "HPX", "HQC", "HRC", "HSG", "HSL", "HT1", "HTI", "HTL", "HTT", "HTV", "HU1", "HU3", "HVG", "HVX", "IBC", "ICF", "IDI", "IJC", "IMP", "ITA", "ITC", "ITD", "JVC", "KAC", "KBC", "KDC", "KDH", "KHP", "KMR", "KPF", "KSB", "KSH", "L10", "LAF", "LBM", "LCG", "LCM", "LDG", "LEC", "LGC", "LGL", "LHG", "LIX", "LM8", "LSS", "MBB", "MCG", "MCP", "MDG", "MHC", "MSN", "MWG", "NAF", "NAV", "NBB", "NCT", "NKG", "NLG", "NNC", "NSC", "NT2", "NTL", "NVL", "NVT", "OGC", "OPC", "PAC", "PAN", "PC1", "PDN", "PDR", "PET", "PGC", "PGD", "PGI", "PHR", "PIT", "PJT", "PLP", "PLX", "PME", "PMG", "PNC", "PNJ", "POM", "PPC", "PPI", "PTB", "PTC", "PTL", "PVD", "PVT", "PXI", "PXS", "PXT", "QBS", "QCG", "RAL", "RDP", "REE", "RIC", "ROS", "S4A", "SAB", "SAM", "SAV", "SBA", "SBT", "SBV", "SC5", "SCD", "SCR", "SCS", "SFC", "SFG", "SFI", "SGN", "SGR", "SGT", "SHA", "SHI", "SHP", "SII", "SJD", "SJF", "SJS", "SKG", "SMA", "SMB", "SMC", "SPM", "SRC", "SRF", "SSC", "SSI", "ST8", "STB", "STG", "STK", "SVC", "SVI", "SVT", "SZL", "TAC", "TBC", "TCB", "TCD", "TCH", "TCL", "TCM", "TCO", "TCR", "TCT", "TDC", "TDG", "TDH", "TDW", "TEG", "TGG", "THG", "THI", "TIE", "TIP", "TIX", "TLD", "TLG", "TLH", "TMP", "TMS", "TMT", "TNA", "TNC", "TNI", "TNT", "TPB", "TPC", "TRA", "TRC", "TS4", "TSC", "TTB", "TTF", "TVB", "TVS", "TVT", "TYA", "UDC", "UIC", "VAF", "VCB", "VCF", "VCI", "VDP", "VDS", "VFG", "VHC", "VHG", "VHM", "VIC", "VID", "VIP", "VIS", "VJC", "VMD", "VND", "VNE", "VNG", "VNL", "VNM", "VNS", "VOS", "VPB", "VPD", "VPG", "VPH", "VPI", "VPK", "VPS", "VRC", "VRE", "VSC", "VSH", "VSI", "VTB", "VTO", "YBM", "YEG"};
    private String[] itemsHNX = new String[]{"AAV", "ACB", "ACM", "ADC", "ALT", "ALV", "AMC", "AME", "AMV", "API", "APP", "APS", "ARM", "ASA", "ATS", "BAX", "BBS", "BCC", "BDB", "BED", "BII", "BKC", "BLF", "BPC", "BSC", "BST", "BTS", "BTW", "BVS", "BXH", "C69", "C92", "CAG", "CAN", "CAP", "CDN", "CEO", "CET", "CIA", "CJC", "CKV", "CLH", "CLM", "CMC", "CMI", "CMS", "CPC", "CSC", "CT6", "CTA", "CTB", "CTC", "CTP", "CTT", "CTX", "CVN", "CX8", "D11", "DAD", "DAE", "DBC", "DBT", "DC2", "DC4", "DCS", "DGC", "DHP", "DHT", "DID", "DIH", "DL1", "DLR", "DNC", "DNM", "DNP", "DNY", "DP3", "DPC", "DPS", "DS3", "DST", "DTD", "DXP", "DZM", "EBS", "ECI", "EID", "FDT", "FID", "GKM", "GLT", "GMX", "HAD", "HAT", "HBE", "HBS", "HCC", "HCT", "HDA", "HEV", "HGM", "HHC", "HHG", "HHP", "HJS", "HKB", "HKT", "HLC", "HLD", "HLY", "HMH", "HNM", "HOM", "HPM", "HST", "HTC", "HTP", "HUT", "HVA", "HVT", "ICG", "IDJ", "IDV", "INC", "INN", "ITQ", "IVS", "KDM", "KHB", "KHS", "KKC", "KLF", "KMT", "KSD", "KSK", "KSQ", "KST", "KTS", "KTT", "KVC", "L14", "L18", "L35", "L43", "L61", "L62", "LAS", "LBE", "LCD", "LCS", "LDP", "LHC", "LIG", "LM7", "LO5", "LTC", "LUT", "MAC", "MAS", "MBG", "MBS", "MCC", "MCF", "MCO", "MDC", "MEC", "MEL", "MHL", "MIM", "MKV", "MPT", "MSC", "MST", "NAG", "NAP", "NBC", "NBP", "NBW", "NDF", "NDN", "NDX", "NET", "NFC", "NGC", "NHA", "NHC", "NHP", "NRC", "NSH", "NST", "NTP", "NVB", "OCH", "ONE", "ORS", "PBP", "PCE", "PCG", "PCN", "PCT", "PDB", "PDC", "PEN", "PGS", "PGT", "PHC", "PHP", "PIC", "PJC", "PLC", "PMB", "PMC", "PMP", "PMS", "POT", "PPE", "PPP", "PPS", "PPY", "PRC", "PSC", "PSD", "PSE", "PSI", "PSW", "PTD", "PTI", "PTS", "PV2", "PVB", "PVC", "PVE", "PVG", "PVI", "PVL", "PVS", "PVV", "PVX", "QHD", "QNC", "QST", "QTC", "RCL", "S55", "S74", "S99", "SAF", "SCI", "SCJ", "SCL", "SD2", "SD4", "SD5", "SD6", "SD9", "SDA", "SDC", "SDD", "SDE", "SDG", "SDN", "SDP", "SDT", "SDU", "SEB", "SED", "SFN", "SGC", "SGD", "SGH", "SGO", "SHB", "SHN", "SHS", "SIC", "SJ1", "SJC", "SJE", "SLS", "SMN", "SMT", "SPI", "SPP", "SRA", "SSM", "STC", "STP", "SVN", "TA9", "TBX", "TC6", "TCS", "TDN", "TDT", "TET", "TFC", "THB", "THS", "THT", "TIG", "TJC", "TKC", "TKU", "TMB", "TMC", "TMX", "TNG", "TPH", "TPP", "TSB", "TST", "TTC", "TTH", "TTL", "TTT", "TTZ", "TV2", "TV3", "TV4", "TVC", "TVD", "TXM", "UNI", "V12", "V21", "VAT", "VBC", "VC1", "VC2", "VC3", "VC6", "VC7", "VC9", "VCC", "VCG", "VCM", "VCR", "VCS", "VDL", "VE1", "VE2", "VE3", "VE4", "VE8", "VE9", "VGC", "VGP", "VGS", "VHL", "VIE", "VIG", "VIT", "VIX", "VKC", "VLA", "VMC", "VMI", "VMS", "VNC", "VNF", "VNR", "VNT", "VSA", "VSM", "VTC", "VTH", "VTJ", "VTL", "VTS", "VTV", "VXB", "WCS", "WSS", "X20"};
    private String[] itemsHNX30 = new String[]{"ACB", "BCC", "BVS", "CEO", "DBC", "DCS", "DGC", "HHG", "HUT", "IDV", "LAS", "LHC", "MAS", "NDN", "NTP", "PGS", "PLC", "PVC", "PVI", "PVS", "S55", "S99", "SHB", "SHS", "TV2", "VC3", "VCG", "VCS", "VTV"};
    private String[] itemsUPCOM = new String[]{"ABC", "ABI", "ABR", "AC4", "ACE", "ACS", "ACV", "ADP", "AFC", "AFX", "AG1", "AGP", "AGX", "AMP", "AMS", "ANT", "APF", "APL", "ART", "ASD", "ATA", "ATB", "AUM", "AVC", "AVF", "B82", "BAB", "BAL", "BBM", "BBT", "BCM", "BCP", "BDC", "BDF", "BDG", "BDP", "BDT", "BDW", "BEL", "BGW", "BHA", "BHC", "BHK", "BHP", "BHT", "BHV", "BIO", "BLI", "BLN", "BLT", "BMD", "BMF", "BMJ", "BMN", "BMS", "BMV", "BPW", "BQB", "BRR", "BRS", "BSA", "BSD", "BSG", "BSH", "BSL", "BSP", "BSQ", "BSR", "BT1", "BT6", "BTB", "BTC", "BTD", "BTG", "BTH", "BTN", "BTR", "BTU", "BTV", "BUD", "BVG", "BVN", "BWA", "BWS", "C12", "C21", "C22", "C36", "C71", "CAD", "CAT", "CBI", "CBS", "CC1", "CC4", "CCH", "CCM", "CCP", "CCR", "CCT", "CCV", "CDG", "CDH", "CDP", "CDR", "CE1", "CEC", "CEG", "CEN", "CER", "CFC", "CGP", "CGV", "CH5", "CHC", "CHS", "CI5", "CID", "CIP", "CKD", "CKH", "CLX", "CMF", "CMK", "CMN", "CMP", "CMW", "CNC", "CNH", "CNN", "CNT", "CPH", "CPI", "CQT", "CT3", "CTN", "CTR", "CTW", "CVC", "CVH", "CXH", "CYC", "CZC", "DAC", "DAP", "DAR", "DAS", "DBH", "DBM", "DBW", "DC1", "DCD", "DCF", "DCH", "DCI", "DCT", "DDH", "DDM", "DDN", "DDV", "DFC", "DGT", "DHB", "DHD", "DHN", "DLD", "DLT", "DNA", "DND", "DNE", "DNH", "DNL", "DNN", "DNR", "DNS", "DNW", "DOC", "DOP", "DP1", "DP2", "DPH", "DPP", "DRI", "DSC", "DSG", "DSS", "DSV", "DT4", "DTC", "DTG", "DTI", "DTK", "DTN", "DTV", "DVC", "DVH", "DVN", "DVW", "DX2", "DXL", "EAD", "EFI", "EIC", "EIN", "EME", "EMG", "EMS", "EPH", "EVF", "EVS", "FBA", "FBC", "FCC", "FCS", "FDG", "FGL", "FHN", "FIC", "FOX", "FRC", "FRM", "FSC", "FSO", "FT1", "FTI", "G20", "G36", "GCB", "GDW", "GEG", "GER", "GGG", "GGS", "GHC", "GLW", "GND", "GSM", "GTC", "GTD", "GTH", "GTS", "GTT", "GVR", "GVT", "H11", "HAB", "HAC", "HAF", "HAM", "HAN", "HAV", "HBD", "HBH", "HBW", "HC3", "HCI", "HCS", "HD2", "HDM", "HDO", "HDP", "HDW", "HEC", "HEJ", "HEM", "HEP", "HES", "HFB", "HFC", "HFS", "HFT", "HFX", "HGW", "HHA", "HHN", "HHR", "HHV", "HIG", "HIZ", "HJC", "HKP", "HLA", "HLB", "HLE", "HLR", "HLS", "HMG", "HMS", "HNA", "HNB", "HND", "HNF", "HNI", "HNP", "HNR", "HNT", "HPB", "HPD", "HPH", "HPI", "HPP", "HPT", "HPU", "HPW", "HRB", "HRG", "HRT", "HSA", "HSI", "HSM", "HTE", "HTG", "HTK", "HTM", "HTR", "HTU", "HTW", "HU4", "HU6", "HUG", "HVN", "HWS", "I10", "ICC", "ICI", "ICN", "IDC", "IDN", "IFC", "IFS", "IHK", "IKH", "ILA", "ILC", "ILS", "IME", "IN4", "IPA", "IRC", "ISG", "ISH", "IST", "ITS", "JOS", "KBE", "KCB", "KCE", "KDF", "KGM", "KGU", "KHA", "KHD", "KHL", "KHW", "KIP", "KLB", "KOS", "KSE", "KSV", "KTB", "KTC", "KTL", "KTU", "L12", "L44", "L45", "L63", "LAI", "LAW", "LBC", "LCC", "LCW", "LDW", "LG9", "LIC", "LKW", "LLM", "LM3", "LMC", "LMI", "LPB", "LQN", "LTG", "LWS", "M10", "MC3", "MCH", "MCI", "MCT", "MDA", "MDF", "MEF", "MES", "MGC", "MGG", "MH3", "MIC", "MIE", "MIG", "MKP", "MLC", "MLS", "MNB", "MND", "MPC", "MPY", "MQB", "MQN", "MRF", "MSR", "MTA", "MTC", "MTG", "MTH", "MTL", "MTM", "MTP", "MTS", "MTV", "MVB", "MVC", "MVY", "NAC", "NAS", "NAU", "NAW", "NBE", "NBR", "NBT", "NCP", "NCS", "ND2", "NDC", "NDP", "NDT", "NED", "NHH", "NHT", "NHV", "NLS", "NMK", "NNB", "NNG", "NNT", "NOS", "NPH", "NPS", "NQB", "NQN", "NQT", "NS2", "NS3", "NSG", "NTB", "NTC", "NTR", "NTT", "NTW", "NUE", "NVP", "NWT", "OIL", "ONW", "PAI", "PBK", "PCC", "PCF", "PCM", "PDV", "PEC", "PEQ", "PFL", "PGV", "PHH", "PIA", "PID", "PIS", "PIV", "PJS", "PKR", "PLA", "PMJ", "PMT", "PND", "PNG", "PNT", "POB", "POS", "POV", "POW", "PPG", "PPH", "PRO", "PRT", "PSB", "PSG", "PSL", "PSN", "PSP", "PTE", "PTG", "PTH", "PTK", "PTM", "PTO", "PTP", "PTT", "PTX", "PVA", "PVH", "PVM", "PVO", "PVP", "PVR", "PVY", "PWS", "PX1", "PXA", "PXC", "PXL", "PXM", "PYU", "QBR", "QCC", "QHW", "QLD", "QLT", "QNS", "QNU", "QNW", "QPH", "QSP", "QTP", "RAT", "RBC", "RCC", "RCD", "RGC", "RHN", "RLC", "RTB", "RTH", "RTS", "S12", "S27", "S33", "S72", "S96", "SAC", "SAL", "SAP", "SAS", "SB1", "SBD", "SBH", "SBL", "SBM", "SBS", "SCC", "SCO", "SCY", "SD1", "SD3", "SD7", "SD8", "SDB", "SDH", "SDI", "SDJ", "SDK", "SDV", "SDX", "SDY", "SEA", "SEP", "SGP", "SGS", "SHC", "SHG", "SHX", "SID", "SIV", "SJG", "SJM", "SKH", "SKV", "SLC", "SNC", "SNZ", "SON", "SP2", "SPA", "SPB", "SPC", "SPD", "SPH", "SPV", "SQC", "SRB", "SRT", "SSF", "SSG", "SSN", "SSU", "STL", "STS", "STT", "STU", "STV", "STW", "SUM", "SVG", "SVH", "SVL", "SWC", "SZE", "T12", "TA3", "TA6", "TAP", "TAW", "TB8", "TBD", "TBN", "TBT", "TCI", "TCJ", "TCK", "TCW", "TDB", "TDM", "TDS", "TEC", "TEL", "TGP", "TH1", "THN", "THR", "THU", "THW", "TIS", "TL4", "TLP", "TLT", "TMG", "TMW", "TNB", "TND", "TNM", "TNP", "TNS", "TNW", "TOP", "TOT", "TPS", "TQN", "TRS", "TRT", "TS3", "TS5", "TSD", "TSG", "TSJ", "TTD", "TTG", "TTJ", "TTN", "TTP", "TTR", "TTS", "TTV", "TUG", "TV1", "TVA", "TVG", "TVM", "TVN", "TVP", "TVU", "TVW", "TW3", "UCT", "UDJ", "UEM", "UMC", "UPC", "UPH", "USC", "V11", "V15", "VAV", "VBG", "VBH", "VC5", "VCA", "VCE", "VCP", "VCT", "VCW", "VCX", "VDM", "VDN", "VDT", "VEA", "VEC", "VEE", "VEF", "VES", "VET", "VFC", "VFR", "VGG", "VGL", "VGR", "VGT", "VGV", "VHD", "VHF", "VHH", "VIB", "VIF", "VIH", "VIM", "VIN", "VIR", "VIW", "VKD", "VKP", "VLB", "VLC", "VLF", "VLG", "VLP", "VLW", "VMA", "VMG", "VNA", "VNB", "VNH", "VNI", "VNP", "VNX", "VNY", "VOC", "VPA", "VPC", "VPR", "VPW", "VQC", "VRG", "VSF", "VSG", "VSN", "VSP", "VST", "VT1", "VT8", "VTA", "VTE", "VTG", "VTI", "VTM", "VTX", "VVN", "VWS", "WSB", "WTC", "WTN", "X18", "X26", "X77", "XHC", "XLV", "XMD", "XPH", "YBC", "YRC", "YTC"};

    /**
     * The label of the loaded ticker array, shown on the header's clickable text. It starts as
     * VN30 to match the array the constructor loads.
     */
    String selectedSpinner = "VN30";
    /**
     * A reference to this adapter that the header dialog's click listener uses to rebuild and
     * refresh the list.
     */
    public SmartVN30EditAdapter smartVN30EditAdapter = this;

    /**
     * With an empty saved list and the 30 VN30 candidates, construction leaves 31 rows: one hidden
     * placeholder tagged "a", then 30 candidates tagged "z", with section starts {0, 1} and
     * letters {'a', 'z'}.
     */
    public SmartVN30EditAdapter(Context context, ExpandableStickyListHeadersListView listAdapter, ArrayList<SmartVN30Item> countries, HashMap<String, Integer> hashMap, Boolean isAdminApp) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSmatTItem = countries;
        mListView = listAdapter;
        mHashMap = hashMap;
        mIsAdmin = isAdminApp;
        // This must run before getSectionIndices, which reads the candidate lists it creates.
        creatListItemEdit(itemsVN30);
        mAllISmatTItem = new ArrayList<SmartVN30Item>();
        mSectionTags = new ArrayList<String>();
        // getSectionIndices only appends to mAllISmatTItem, so that list has to be created first,
        // on the line above.
        mSectionIndices = getSectionIndices();


        Calendar myCalendar = Calendar.getInstance();
        year = myCalendar.get(Calendar.YEAR);
        month = myCalendar.get(Calendar.MONTH);
        day = myCalendar.get(Calendar.DAY_OF_MONTH);
        // getSectionIndices returns null when no candidates were added, and in that case the
        // letters are not built.
        if (mSectionIndices != null)
            mSectionLetters = getSectionLetters();
    }
    /**
     * Builds one candidate item per ticker, each with market ID HSX and all five prices at 0,
     * which candidate rows display as blank fields. Both candidate lists are replaced with new
     * ones, so values typed into the previous candidates are dropped. Nothing new is shown until
     * notifyDataSetChanged rebuilds mAllISmatTItem.
     */
    public void creatListItemEdit(String[] itemsSmat){
        mSmatTItemHistory = new ArrayList<SmartVN30Item>();
        for (int i = 0; i < itemsSmat.length; i++) {
            SmartVN30Item smartTItem_C = new SmartVN30Item();
            smartTItem_C.setMarketID("HSX");
            smartTItem_C.setStockID(itemsSmat[i]);
            smartTItem_C.setPriceBuyHigh(0);
            smartTItem_C.setPriceBuyLow(0);
            smartTItem_C.setTaget1(0);
            smartTItem_C.setTaget2(0);
            smartTItem_C.setTaget3(0);
            mSmatTItemHistory.add(smartTItem_C);
        }
        // The shown list starts as a full copy, so a later date filter can shrink
        // mSmatTItemHistoryChosseDate without losing entries from mSmatTItemHistory.
        if (mSmatTItemHistory != null) {
            mSmatTItemHistoryChosseDate = new ArrayList<SmartVN30Item>();
            for (int i = 0; i < mSmatTItemHistory.size(); i++) {
                mSmatTItemHistoryChosseDate.add(mSmatTItemHistory.get(i));
            }
        }
    }
    /**
     * Every refresh goes through here, including the one clear triggers. The flat list is cleared
     * first because getSectionIndices only appends. Then the candidates to show are picked and the
     * sections and letters recomputed, and only after that does BaseAdapter notify the list view,
     * so the view counts rows from a finished list.
     */
    @Override
    public void notifyDataSetChanged() {
        // getSectionIndices replaces mSectionTags anyway; clearing the flat list is the step that
        // prevents duplicate rows.
        mSectionTags.clear();
        mAllISmatTItem.clear();
        // With a date chosen, checkDateFormHistory narrows the candidates shown. Without one,
        // every candidate is copied back in, which undoes any earlier filter.
        if (dateChosse != null) {
            checkDateFormHistory();
            mSectionTags.clear();
            mAllISmatTItem.clear();
        } else {
            if (mSmatTItemHistory != null) {
                mSmatTItemHistoryChosseDate.clear();
                for (int i = 0; i < mSmatTItemHistory.size(); i++) {
                    mSmatTItemHistoryChosseDate.add(mSmatTItemHistory.get(i));
                }
            }
        }


        // If no candidates remain, getSectionIndices returns null and mSectionLetters keeps its
        // previous value.
        mSectionIndices = getSectionIndices();
        if (mSectionIndices != null)
            mSectionLetters = getSectionLetters();
        // This runs last so the list view reads the new count and tags.
        super.notifyDataSetChanged();
    }

    /**
     * Rebuilds mSectionTags from scratch but only appends to mAllISmatTItem, so callers must clear
     * or recreate mAllISmatTItem first or rows are duplicated. The two lists stay index-aligned:
     * mSectionTags holds "a" for each saved row and "z" for each candidate row. For example, 3 saved
     * items and the 30 VN30 candidates give 33 rows, tagged "a" three times then "z" thirty times,
     * with section starts {0, 3}.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        //Check list
        mSectionTags = new ArrayList<String>();
        if (mSmatTItem != null && mSmatTItem.size() > 0) {

            sectionIndices.add(0);

            for (int i = 0; i < mSmatTItem.size(); i++) {
                mAllISmatTItem.add(mSmatTItem.get(i));
                mSectionTags.add("a");
            }
            sectionIndices.add(mSmatTItem.size());
        } else {
            // An empty saved list still gets one "NONE" placeholder tagged "a", so the "a" header
            // has a row to sit above. getView collapses that row. History then starts at 1.
            sectionIndices.add(0);
            SmartVN30Item smartT = new SmartVN30Item();
            smartT.setMarketID("NONE");
            mAllISmatTItem.add(smartT);
            mSectionTags.add("a");
            sectionIndices.add(1);

        }
        //Check list History
        if (mSmatTItemHistoryChosseDate != null && mSmatTItemHistoryChosseDate.size() > 0) {
            for (int i = 0; i < mSmatTItemHistoryChosseDate.size(); i++) {
                mAllISmatTItem.add(mSmatTItemHistoryChosseDate.get(i));
                mSectionTags.add("z");
            }
            // The section starts are copied into a plain int array for the SectionIndexer methods
            // and getSectionLetters.
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
            return sections;
        } else {

            // When the candidate list exists but nothing is shown, for example after a date filter
            // keeps nothing or after clear, a hidden placeholder tagged "z" is still appended.
            if (mSmatTItemHistory != null) {
                SmartVN30Item smartT = new SmartVN30Item();
                smartT.setMarketID("NONE");
                mAllISmatTItem.add(smartT);
                mSectionTags.add("z");
            }
        }
        return null;
    }

    /**
     * Reads the tag at each section start. With starts {0, 3} and rows tagged a, a, a, z and so
     * on, it returns {'a', 'z'}. It needs mSectionIndices to be non-null and every start to fall
     * inside mSectionTags, which holds whenever getSectionIndices returned an array.
     */
    private Character[] getSectionLetters() {
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = mSectionTags.get(mSectionIndices[i]).charAt(0);
        }
        return letters;
    }

    @Override
    public int getCount() {
        // The count includes hidden NONE placeholders, so after any rebuild it is at least 1, even
        // with no data.
        return mAllISmatTItem.size();
    }

    @Override
    public SmartVN30Item getItem(int position) {
        return mAllISmatTItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row ID, so IDs follow the flat list order and change when
        // rows are rebuilt.
        return position;
    }

    /**
     * On first use each holder gets both row layouts, inflated together, and the tag at this
     * position picks which one to bind and return. Placeholder rows with market ID NONE bind
     * nothing and collapse to GONE. Real rows are set VISIBLE because a recycled view may have
     * been hidden before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cell_row_smat_vn30, parent, false);
            holder.cellSmartT = convertView;
            // convertView is reassigned here, so the first layout survives only through
            // holder.cellSmartT.
            convertView = mInflater.inflate(R.layout.cell_row_history_smat_vn30, parent, false);
            holder.cellSmartTHistory = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        View cellInv = null;
        if (mSectionTags.get(position).equals("a")) {
            cellInv = holder.cellSmartT;
            RelativeLayout rlCellRowSmartT = (RelativeLayout) cellInv.findViewById(R.id.rlCellRowSmartVN30);
            rlCellRowSmartT.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            setupCellSmartT(cellInv, position);
        } else {
            cellInv = holder.cellSmartTHistory;
            RelativeLayout rlRowSmartTHistory = (RelativeLayout) cellInv.findViewById(R.id.rlCellRowSmartVN30History);
            rlRowSmartTHistory.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            setupCellSmartTHistory(cellInv, position);
        }
        // The returned view carries the holder as its tag, so when a view of either kind comes
        // back as convertView, both layouts are recovered from it.
        cellInv.setTag(holder);

        // The placeholder check is by market ID only, so a real item must not carry the market ID
        // NONE.
        if (mAllISmatTItem.get(position).getMarketID().equals("NONE")) {
            if (cellInv != null)
                cellInv.setVisibility(View.GONE);
        } else {
            if (cellInv != null)
                cellInv.setVisibility(View.VISIBLE);
        }
        return cellInv;
    }

    /**
     * Binds a saved row: it shows the stock ID and the five stored values, and wires the add
     * button to send the row's current field texts as an update for this item's ID and the delete
     * button to remove that ID. Typed text is not copied back into the item here, so the add
     * button reads the fields at click time. Any exception while binding is only logged.
     */
    public void setupCellSmartT(View cellRowSmartT, final int position) {

        if (mAllISmatTItem.get(position).getMarketID().equals("NONE"))
            return;
        if (cellRowSmartT != null) {
            try {
                // Colors alternate on the flat position: position 0 gets colorCell1, 1 gets
                // colorCell2 and 2 gets colorCell1 again.
                if (position % 2 == 0) {
                    cellRowSmartT.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                } else {
                    cellRowSmartT.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                }


                // The ID is captured by the two button listeners below, and both listeners are
                // replaced each time the row is bound.
                final String id = mAllISmatTItem.get(position).getID();

                EditText edZoneBuyH = (EditText) cellRowSmartT.findViewById(R.id.zoneBuyH);
                final EditText edZoneBuyL = (EditText) cellRowSmartT.findViewById(R.id.zoneBuyL);
                final EditText edT15 = (EditText) cellRowSmartT.findViewById(R.id.editT15);
                final EditText edT30 = (EditText) cellRowSmartT.findViewById(R.id.editT30);
                final EditText edT60 = (EditText) cellRowSmartT.findViewById(R.id.editT60);
                final TextView txtStockID = (TextView) cellRowSmartT.findViewById(R.id.stockID);
                // Values are shown as stored, so a zero appears as a number rather than a blank,
                // unlike in candidate rows.
                txtStockID.setText(mAllISmatTItem.get(position).getStockID());
                edZoneBuyH.setText(String.valueOf(mAllISmatTItem.get(position).getPriceBuyHigh()));
                edZoneBuyL.setText(String.valueOf(mAllISmatTItem.get(position).getPriceBuyLow()));
                edT15.setText(String.valueOf(mAllISmatTItem.get(position).getTaget1()));
                edT30.setText(String.valueOf(mAllISmatTItem.get(position).getTaget2()));
                edT60.setText(String.valueOf(mAllISmatTItem.get(position).getTaget3()));
                Button btnAdd = (Button) cellRowSmartT.findViewById(R.id.btnAdd);
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            mListView.setVisibility(View.VISIBLE);
                            // The stock ID is read from the row's text at click time and kept for
                            // the success callback.
                            final String stockID = txtStockID.getText().toString();
                            MainActivity.mainActivity.hideKeyBoard(view);
                            // The buy price has no field in this row; the stored value is passed
                            // through unchanged.
                            float PriceBuy = (float) mAllISmatTItem.get(position).getPriceBuy();
                            float zoneBuyL = 0;
                            // Blank, ".", or "," leaves the value at 0, so a partly filled row is
                            // still sent, with zeros for the blank fields. Text Float.valueOf
                            // rejects goes on to the outer catch, and nothing is sent.
                            if (edZoneBuyL.getText().toString().equals("") || edZoneBuyL.getText().toString().equals(null) || edZoneBuyL.getText().toString().equals(".") || edZoneBuyL.getText().toString().equals(",")) {
                            } else {
                                try {
                                    zoneBuyL = Float.valueOf(edZoneBuyL.getText().toString());
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                            float zoneBuyH = 0;
                            if (edZoneBuyH.getText().toString().equals("") || edZoneBuyH.getText().toString().equals(null) || edZoneBuyH.getText().toString().equals(".") || edZoneBuyH.getText().toString().equals(",")) {
                            } else {
                                try {
                                    zoneBuyH = Float.valueOf(edZoneBuyH.getText().toString());
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                            float T15 = 0;
                            if (edT15.getText().toString().equals("") || edT15.getText().toString().equals(null) || edT15.getText().toString().equals(".") || edT15.getText().toString().equals(",")) {
                            } else {
                                try {
                                    T15 = Float.valueOf(edT15.getText().toString());
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                            float T30 = 0;
                            if (edT30.getText().toString().equals("") || edT30.getText().toString().equals(null) || edT30.getText().toString().equals(".") || edT30.getText().toString().equals(",")) {
                            } else {
                                try {
                                    T30 = Float.valueOf(edT30.getText().toString());
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                            float T60 = 0;
                            if (edT60.getText().toString().equals("") || edT60.getText().toString().equals(null) || edT60.getText().toString().equals(".") || edT60.getText().toString().equals(",")) {
                            } else {
                                try {
                                    T60 = Float.valueOf(edT60.getText().toString());
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                            // The update sends this item's ID and stored done-target value along
                            // with the parsed fields. Arguments go in this order: low zone, buy
                            // price, high zone, then the three targets.
                            MainActivity.mainActivity.asyncT.upDateInfoSmartVN30(id, mAllISmatTItem.get(position).getTagetDone(), zoneBuyL, PriceBuy, zoneBuyH, T15, T30, T60, new EasyTradingApiCallback() {
                                @Override
                                public void onEasyTradingApiResult(int httpCode, String response, final String error) {
                                    // The condition binds as (error non-empty) or (httpCode !=
                                    // 200). A 200 with a null or empty error counts as success.
                                    // Any other code fails even with no error text.
                                    if (error != null && !error.equals("") || httpCode != 200) {
                                        MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainActivity.mainActivity.displayAPIErrorMessage("Lỗi thêm danh mục SmartVN", httpCode, error);
                                            }
                                        });
                                    } else {
                                        // Success work is posted to the main looper, so the
                                        // fragment reload runs on the UI thread whichever thread
                                        // delivers the callback.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The add fragment is fetched from MainActivity's
                                                // page adapter by PAGE_ADD_VN30, and its queue is
                                                // reloaded after the update.
                                                FragmentAddSmartVN30 fragmentSmartT = (FragmentAddSmartVN30) MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_ADD_VN30);
                                                if (stockID.equals(""))
                                                    MainActivity.mainActivity.sendNotification(String.format(MainActivity.mainActivity.getResources().getString(R.string.notification_created_view_smat_vn30),txtStockID.getText().toString(),
                                                            String.format("(%1$s-%2$s)", edZoneBuyL.getText().toString(),edZoneBuyH.getText().toString())), "smartvn30");
                                                fragmentSmartT.loadDataMyQueue();
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Reached when a field fails to parse, before any request is sent, or
                            // when anything else in the handler throws.
                            MainActivity.mainActivity.displayErrorMessage("Lỗi thêm danh mục SmartVN", "Dữ liệu nhập vào không hợp lệ.");
                        }
                    }
                });
                Button btnDelete = (Button) cellRowSmartT.findViewById(R.id.btnDelete);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        MainActivity.mainActivity.hideKeyBoard(view);
                        // Deletion goes to a fixed endpoint with the captured ID. On success the
                        // add fragment reloads; on failure a fixed message is shown on the UI
                        // thread.
                        MainActivity.mainActivity.asyncT.deleteSmartT(id, "/api/Market/deletesmartvn30", new EasyTradingApiCallback() {
                            @Override
                            public void onEasyTradingApiResult(int httpCode, String response, String error) {
                                if (error != null && !error.equals("") || httpCode != 200) {
                                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainActivity.mainActivity.displayErrorMessage("Lỗi", "Không thể xoá cổ phiếu ra khỏi danh mục.");
                                        }
                                    });
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            FragmentAddSmartVN30 fragmentSmartT = (FragmentAddSmartVN30) MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_ADD_VN30);
                                            fragmentSmartT.loadDataMyQueue();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

            } catch (Exception e) {
                Log.e("error row smatVN30", e.toString());
            }

        }
    }

    /**
     * Binds a candidate row. Listeners are attached before the fields are filled, zero values show
     * as blank, and each edit is written back into the item at this position, so it survives
     * scrolling and rebuilds until the candidates are replaced. The add button posts the row's
     * texts as a new entry. Errors while binding are ignored.
     */
    public void setupCellSmartTHistory(View cellRowSmartTHistory, final int position) {
        if (mAllISmatTItem.get(position).getMarketID().equals("NONE"))
            return;
        if (cellRowSmartTHistory != null) {
            try {
                // Colors use the flat position, so with 3 saved rows the first candidate, at
                // position 3, gets colorCell2.
                if (position % 2 == 0) {
                    cellRowSmartTHistory.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                } else {
                    cellRowSmartTHistory.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                }


                final EditText edZoneBuyH = (EditText) cellRowSmartTHistory.findViewById(R.id.zoneBuyHHistory);
                final EditText edZoneBuyL = (EditText) cellRowSmartTHistory.findViewById(R.id.zoneBuyLHistory);
                final EditText edT15 = (EditText) cellRowSmartTHistory.findViewById(R.id.editT15History);
                final EditText edT30 = (EditText) cellRowSmartTHistory.findViewById(R.id.editT30History);
                final EditText edT60 = (EditText) cellRowSmartTHistory.findViewById(R.id.editT60History);
                final TextView txtStockID = (TextView) cellRowSmartTHistory.findViewById(R.id.stockIDHistory);
                // Every text change, soft keyboard input included, is copied into this position's item.
                watchCandidateField(edZoneBuyH, position, 0);
                watchCandidateField(edZoneBuyL, position, 1);
                watchCandidateField(edT15, position, 2);
                watchCandidateField(edT30, position, 3);
                watchCandidateField(edT60, position, 4);
                txtStockID.setText(mAllISmatTItem.get(position).getStockID());
                // A zero shows as an empty field, and because the watcher ignores empty text, the
                // 0 stays 0 in the item. A stored 25.5 is written as "25.5", and the watcher
                // parses it back to the same value.
                if (mAllISmatTItem.get(position).getPriceBuyHigh() != 0)
                    edZoneBuyH.setText(String.valueOf(mAllISmatTItem.get(position).getPriceBuyHigh()));
                else
                    edZoneBuyH.setText("");
                if (mAllISmatTItem.get(position).getPriceBuyLow() != 0)
                    edZoneBuyL.setText(String.valueOf(mAllISmatTItem.get(position).getPriceBuyLow()));
                else
                    edZoneBuyL.setText("");
                if (mAllISmatTItem.get(position).getTaget1() != 0)
                    edT15.setText(String.valueOf(mAllISmatTItem.get(position).getTaget1()));
                else
                    edT15.setText("");

               if (mAllISmatTItem.get(position).getTaget2() != 0)
                    edT30.setText(String.valueOf(mAllISmatTItem.get(position).getTaget2()));
                else
                    edT30.setText("");
                if (mAllISmatTItem.get(position).getTaget3() != 0)
                    edT60.setText(String.valueOf(mAllISmatTItem.get(position).getTaget3()));
                else
                    edT60.setText("");
                // Key events also copy the text into the item, and onKey returns false so the
                // EditText still handles the key. Text that is empty, a lone separator or not a
                // number leaves the stored value as it was.
                edZoneBuyH.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((edZoneBuyH.getText().toString() != null) && !edZoneBuyH.getText().toString().equals("") && !edZoneBuyH.getText().toString().equals(".") && !edZoneBuyH.getText().toString().equals(","))
                            try {
                                mAllISmatTItem.get(position).setPriceBuyHigh(Double.valueOf(edZoneBuyH.getText().toString()));
                            } catch (Exception e) {
                            }
                        return false;
                    }
                });
                // The low buy zone and the T15, T30 and T60 fields below follow the same rule,
                // each through its own setter.
                edZoneBuyL.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((edZoneBuyL.getText().toString() != null) && !edZoneBuyL.getText().toString().equals("") && !edZoneBuyL.getText().toString().equals(".") && !edZoneBuyL.getText().toString().equals(","))
                            try {
                                mAllISmatTItem.get(position).setPriceBuyLow(Double.valueOf(edZoneBuyL.getText().toString()));
                            } catch (Exception e) {
                            }
                        return false;
                    }
                });
                edT15.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((edT15.getText().toString() != null) && !edT15.getText().toString().equals("") && !edT15.getText().toString().equals(".") && !edT15.getText().toString().equals(","))
                            try {
                                mAllISmatTItem.get(position).setTaget1(Double.valueOf(edT15.getText().toString()));
                            } catch (Exception e) {
                            }
                        return false;
                    }
                });
                edT30.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((edT30.getText().toString() != null) && !edT30.getText().toString().equals("") && !edT30.getText().toString().equals(".") && !edT30.getText().toString().equals(","))
                            try {
                                mAllISmatTItem.get(position).setTaget2(Double.valueOf(edT30.getText().toString()));
                            } catch (Exception e) {
                            }
                        return false;
                    }
                });
                edT60.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((edT60.getText().toString() != null) && !edT60.getText().toString().equals("") && !edT60.getText().toString().equals(".") && !edT60.getText().toString().equals(","))
                            try {
                                mAllISmatTItem.get(position).setTaget3(Double.valueOf(edT60.getText().toString()));
                            } catch (Exception e) {
                            }
                        return false;
                    }
                });
                // Posts the row's current field texts, not the item values, as a new entry through
                // postStockVN30 at a fixed endpoint.
                Button btnAdd = (Button) cellRowSmartTHistory.findViewById(R.id.btnAddHistory);
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        MainActivity.mainActivity.hideKeyBoard(view);
                        postStockVN30("/api/Market/postsmartvn30", txtStockID, edZoneBuyL, edZoneBuyH, edT15, edT30, edT60);


                    }
                });
            } catch (Exception e) {
            }

        }
    }


    /**
     * Attaches one TextWatcher per field that copies parsed text into the item at position: field
     * 0 is the high buy zone, 1 the low buy zone, and 2 to 4 are targets 1 to 3. The previous
     * watcher is kept in the view's tag and removed first, so a recycled EditText does not write
     * into the item it showed before and watchers do not pile up. Nothing else may store a tag on
     * these fields.
     */
    private void watchCandidateField(final EditText editText, final int position, final int field) {
        if (editText.getTag() instanceof TextWatcher)
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Empty text or a lone "." or "," is skipped, so clearing a field keeps the last
                // value. For example, deleting "12" one character at a time stores 1, then stays
                // at 1 when the field becomes empty.
                if (text.equals("") || text.equals(".") || text.equals(","))
                    return;
                // Text Double.valueOf rejects, such as "1,5", throws here and is ignored, which
                // leaves the value unchanged.
                try {
                    Double value = Double.valueOf(text);
                    SmartVN30Item item = mAllISmatTItem.get(position);
                    switch (field) {
                        case 0:
                            item.setPriceBuyHigh(value);
                            break;
                        case 1:
                            item.setPriceBuyLow(value);
                            break;
                        case 2:
                            item.setTaget1(value);
                            break;
                        case 3:
                            item.setTaget2(value);
                            break;
                        case 4:
                            item.setTaget3(value);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        };
        editText.setTag(watcher);
        editText.addTextChangedListener(watcher);
    }

    /**
     * Parses the five texts and sends them with the stock ID to the given endpoint. Blank fields
     * go as 0. Any text Float.valueOf rejects, a lone "." or "," included, jumps to the catch and
     * nothing is sent. On success it posts a notification naming the stock and its zone texts,
     * then asks the add fragment to reload its colors and queue.
     */
    public void postStockVN30(String url, TextView edMaketID, EditText edBuyLown, EditText edBuyHight, EditText text2, EditText text3, EditText text4) {
        try {
            // Each value is read from the argument in the same position. So with the candidate
            // row's call, T15 holds the low buy zone, T30 the high buy zone, T60 the T15 field,
            // zoneBuyL the T30 field and zoneBuyH the T60 field, and postSmartVN30 receives them
            // in that order.
            float T15 = 0;
            if (edBuyLown.getText().toString().equals("") || edBuyLown.getText().toString().equals(null)) {
            } else {
                T15 = Float.valueOf(edBuyLown.getText().toString());
            }
            float T30 = 0;
            if (edBuyHight.getText().toString().equals("") || edBuyHight.getText().toString().equals(null)) {
            } else {
                T30 = Float.valueOf(edBuyHight.getText().toString());
            }
            float T60 = 0;
            if (text2.getText().toString().equals("") || text2.getText().toString().equals(null)) {
            } else {
                T60 = Float.valueOf(text2.getText().toString());
            }
            float zoneBuyL = 0;
            if (text3.getText().toString().equals("") || text3.getText().toString().equals(null)) {
            } else {
                zoneBuyL = Float.valueOf(text3.getText().toString());
            }
            float zoneBuyH = 0;
            if (text4.getText().toString().equals("") || text4.getText().toString().equals(null)) {

            } else {
                zoneBuyH = Float.valueOf(text4.getText().toString());
            }
            // Only reached after all five fields parse.
            mListView.setVisibility(View.VISIBLE);
            final String stockID = edMaketID.getText().toString();
            MainActivity.mainActivity.asyncT.postSmartVN30(url, stockID, T15, T30, T60, zoneBuyL, zoneBuyH, new EasyTradingApiCallback() {
                @Override
                public void onEasyTradingApiResult(int httpCode, String response, final String error) {
                    // The same success rule as the saved-row update: a failure is any non-empty
                    // error or any code other than 200.
                    if (error != null && !error.equals("") || httpCode != 200) {
                        MainActivity.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.mainActivity.displayAPIErrorMessage("Lỗi thêm danh mục SmartVN", httpCode, error);
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                FragmentAddSmartVN30 fragmentSmartT = (FragmentAddSmartVN30) MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_ADD_VN30);
                                // For example, zone texts "20" and "25" give the argument
                                // "(20-25)" to the notification string.
                                if (!stockID.equals(""))
                                    MainActivity.mainActivity.sendNotification(String.format(MainActivity.mainActivity.getResources().getString(R.string.notification_created_view_smat_vn30),edMaketID.getText().toString(),
                                            String.format("(%1$s-%2$s)", edBuyLown.getText().toString(), edBuyHight.getText().toString())), "smartvn30");
                                fragmentSmartT.loadLayoutColor();
                                fragmentSmartT.loadDataMyQueue();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Shown for parse failures, before any request is made.
            MainActivity.mainActivity.displayErrorMessage("Lỗi thêm danh mục SmartVN", "Dữ liệu nhập vào không hợp lệ.");
        }
    }

    /**
     * As in getView, each holder carries both header layouts, and the tag at the position picks
     * the saved-section header or the candidate header. Only the first inflation wires the label's
     * click listener, since later calls reuse the holder. The label is refreshed from
     * selectedSpinner on every call.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.cell_header_smat_edit_history_vn30, parent, false);
            holder.headerSmartTHistory = convertView;
            convertView = mInflater.inflate(R.layout.cell_header_smat_edit_vn30, parent, false);
            holder.headerSmartT = convertView;
            // The clickable list label lives in the candidate header, inside
            // holder.headerSmartTHistory.
            holder.spinner = (TextView) holder.headerSmartTHistory.findViewById(R.id.idListItem);
            holder.spinner.setClickable(true);

            final TextView txtView = holder.spinner;
            txtView.setText(selectedSpinner);
            holder.spinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This choice order must stay aligned with the switch below and the ticker
                    // arrays it loads.
                    final CharSequence[] items = new CharSequence[]{"VN30", "VN100", "HSX", "HNX", "HNX30", "UPCOM"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Chọn bảng mã cổ phiếu");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each choice replaces the candidates. notifyDataSetChanged then
                            // rebuilds the flat list, and a chosen date still filters the new
                            // candidates.
                            switch (which) {
                                case 0:
                                    creatListItemEdit(itemsVN30);
                                    break;
                                case 1:
                                    creatListItemEdit(itemsVN100);
                                    break;
                                case 2:
                                    creatListItemEdit(itemsHSX);
                                    break;
                                case 3:
                                    creatListItemEdit(itemsHNX);
                                    break;
                                case 4:
                                    creatListItemEdit(itemsHNX30);
                                    break;
                                case 5:
                                    creatListItemEdit(itemsUPCOM);
                                    break;

                            }
                            // The label text comes from the same choice index, so it names the
                            // array just loaded.
                            selectedSpinner = (String) items[which];
                            txtView.setText(selectedSpinner);
                            smartVN30EditAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    // builder.show() creates and shows the dialog, so its title view exists for
                    // the lookup below.
                    AlertDialog alert = builder.show();
                    // The title view is found through the platform's own "alertTitle" ID so its
                    // text can be centered.
                    int alertTitle = mContext.getResources().getIdentifier("alertTitle", "id", "android");
                    TextView textView = (TextView) alert.findViewById(alertTitle);

                    textView.setGravity(Gravity.CENTER);

                }
            });
        } else {
            // Recycled headers come back with their holder, and the click listener set on first
            // inflation stays attached to the label.
            holder = (HeaderViewHolder) convertView.getTag();
        }


        final View headerInvFrame;
        if (mSectionTags.get(position).equals("a")) {
            headerInvFrame = holder.headerSmartT;
            RelativeLayout rl_stockID = (RelativeLayout) headerInvFrame.findViewById(R.id.rlstockID);
            RelativeLayout rl_zoneBuy = (RelativeLayout) headerInvFrame.findViewById(R.id.rlzoneBuy);
            RelativeLayout rl_T15 = (RelativeLayout) headerInvFrame.findViewById(R.id.rlT15);
            RelativeLayout rl_T30 = (RelativeLayout) headerInvFrame.findViewById(R.id.rlT30);
            RelativeLayout rl_T60 = (RelativeLayout) headerInvFrame.findViewById(R.id.rlT60);
            RelativeLayout rl_action = (RelativeLayout) headerInvFrame.findViewById(R.id.rlAction);

            CustomFontTextView date = (CustomFontTextView) headerInvFrame.findViewById(R.id.txtTitleDay);
            CustomFontTextView zoneBuy = (CustomFontTextView) headerInvFrame.findViewById(R.id.zoneBuy);
            CustomFontTextView T15 = (CustomFontTextView) headerInvFrame.findViewById(R.id.editT15);
            CustomFontTextView T30 = (CustomFontTextView) headerInvFrame.findViewById(R.id.editT30);
            CustomFontTextView T60 = (CustomFontTextView) headerInvFrame.findViewById(R.id.editT60);
            CustomFontTextView action = (CustomFontTextView) headerInvFrame.findViewById(R.id.action);
            CustomFontTextView idstockID = (CustomFontTextView) headerInvFrame.findViewById(R.id.stockID);
            rl_stockID.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            rl_zoneBuy.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            rl_T15.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            rl_T30.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            rl_T60.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            rl_action.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            date.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            zoneBuy.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            T15.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            T30.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            T60.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            action.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            idstockID.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            rl_T60.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            // The label belongs to the candidate header, but it is refreshed here too so it
            // matches selectedSpinner when that header is shown next.
            if (holder.spinner != null)
                holder.spinner.setText(selectedSpinner);
        } else {
            // The candidate header, which contains the list label.
            headerInvFrame = holder.headerSmartTHistory;
            RelativeLayout rl_stockIDHistory = (RelativeLayout) headerInvFrame.findViewById(R.id.rlstockIDHistory);
            RelativeLayout rl_zoneBuyHistory = (RelativeLayout) headerInvFrame.findViewById(R.id.rlzoneBuyHistory);
            RelativeLayout rl_T15History = (RelativeLayout) headerInvFrame.findViewById(R.id.rlT15History);
            RelativeLayout rl_T30History = (RelativeLayout) headerInvFrame.findViewById(R.id.rlT30History);
            RelativeLayout rl_T60History = (RelativeLayout) headerInvFrame.findViewById(R.id.rlT60History);
            RelativeLayout rlActionHistory = (RelativeLayout) headerInvFrame.findViewById(R.id.rlActionHistory);

            CustomFontTextView date = (CustomFontTextView) headerInvFrame.findViewById(R.id.txtTitleHistory);
            CustomFontTextView stockID = (CustomFontTextView) headerInvFrame.findViewById(R.id.stockIDHistory);
            CustomFontTextView zoneBuy = (CustomFontTextView) headerInvFrame.findViewById(R.id.zoneBuyHistory);
            CustomFontTextView T15 = (CustomFontTextView) headerInvFrame.findViewById(R.id.editT15History);
            CustomFontTextView T30 = (CustomFontTextView) headerInvFrame.findViewById(R.id.editT30History);
            CustomFontTextView T60 = (CustomFontTextView) headerInvFrame.findViewById(R.id.editT60History);
            CustomFontTextView action = (CustomFontTextView) headerInvFrame.findViewById(R.id.actionHistory);
            rl_stockIDHistory.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            rl_zoneBuyHistory.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            rl_T15History.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            rl_T30History.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            rl_T60History.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            rlActionHistory.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            date.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            stockID.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            zoneBuy.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            T15.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            T30.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            T60.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            action.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            rl_T60History.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

            if (holder.spinner != null)
                holder.spinner.setText(selectedSpinner);
        }
        // The outer frame gets the content color and carries the holder tag, so a recycled header
        // still yields both layouts.
        headerInvFrame.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
        headerInvFrame.setTag(holder);
        return headerInvFrame;
    }

    /**
     * Header IDs are the tag characters' codes, 97 for 'a' and 122 for 'z', so all saved rows
     * share one header and all candidates share another.
     */
    @Override
    public long getHeaderId(int position) {
        //Headers are grouped by the first character of the section tag ("a" or "z")
        return mSectionTags.get(position).subSequence(0, 1).charAt(0);
    }

    /**
     * Clamps the section into range. With starts {0, 3}, section 5 maps to position 3 and section
     * -1 to position 0.
     */
    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }

        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    /**
     * Returns the section whose start is the last one not above the position. With starts {0, 3},
     * position 2 gives 0 and position 10 gives 1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    /**
     * The letters built by getSectionLetters, for example {'a', 'z'}.
     */
    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    /**
     * Empties every list and rebuilds. Afterwards the flat list holds only two hidden NONE
     * placeholders, one tagged "a" and one tagged "z". getSectionIndices then returns null, so
     * mSectionLetters keeps the empty array set here. The saved list is a new empty one, so the
     * list given to the constructor is no longer read. A later creatListItemEdit call, such as the
     * header dialog makes, brings candidates back.
     */
    public void clear() {
        mSectionTags = new ArrayList<String>();
        mSmatTItem = new ArrayList<SmartVN30Item>();
        mSmatTItemHistory = new ArrayList<SmartVN30Item>();
        mAllISmatTItem = new ArrayList<SmartVN30Item>();
        mSectionIndices = new int[0];
        mSectionLetters = new Character[0];
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the sections and refreshes. notifyDataSetChanged clears the flat list and runs
     * getSectionIndices again, so the rows appended by the first call here do not remain.
     */
    public void restore() {
        mSectionIndices = getSectionIndices();
        if (mSectionIndices != null)
            mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

    /**
     * Refills the shown candidates with those for which MainActivity.printDifference of the done
     * date and dateChosse is zero or below; the full list is left untouched. An exception stops
     * the loop and is swallowed, so only the candidates added before it are shown.
     */
    public void checkDateFormHistory() {

        try {
            // The shown list is emptied before filtering, so a date that matches nothing leaves no
            // candidates, and getSectionIndices then adds a "z" placeholder.
            mSmatTItemHistoryChosseDate.clear();
            for (int i = 0; i < mSmatTItemHistory.size(); i++) {
                Date history = mSmatTItemHistory.get(i).getDoneDate();
                if (MainActivity.mainActivity.printDifference(mSmatTItemHistory.get(i).getDoneDate(), dateChosse) <= 0) {
                    mSmatTItemHistoryChosseDate.add(mSmatTItemHistory.get(i));
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Holds both row layouts inflated for one recycled view, so a row can switch between the saved
     * and candidate layouts without inflating again.
     */
    class ViewHolder {
        View cellSmartT;
        View cellSmartTHistory;
    }

    /**
     * The header counterpart: both header layouts plus the list label from the candidate header.
     */
    class HeaderViewHolder {

        TextView spinner;
        View headerSmartTHistory;
        View headerSmartT;
    }
}
