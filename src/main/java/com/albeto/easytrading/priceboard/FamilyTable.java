/*
 * Shows a fixed-header grid of stock quotes: the activity inflates a layout, finds a
 * TableFixHeaders view and gives it a FamilyNexusAdapter. The adapter keeps rows in groups
 * (NexusTypes), each a name plus a list of Nexus rows of 26 strings, and flattens them so each
 * group takes one group row followed by its members. Row -1 and column -1 are the fixed header row
 * and column; getItemViewType picks one of five cell kinds from the coordinates and getView
 * dispatches to a builder per kind. Group rows get zero height and GONE visibility, so only member
 * rows are seen.
 */
package com.albeto.easytrading.priceboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albeto.easytrading.R;

import java.util.ArrayList;
import java.util.List;

public class FamilyTable extends Activity {
	/**
	 * Written by the adapter constructor and by each Nexus constructor and then reported as the
	 * row and column counts, so both are 0 until an adapter has been built.
	 */
	public int iRow, iColoum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast below assumes R.id.table in this layout is a TableFixHeaders.
		setContentView(R.layout.table);

		TableFixHeaders tableFixHeaders = (TableFixHeaders) findViewById(R.id.table);
		tableFixHeaders.setAdapter(new FamilyNexusAdapter(this));
	}

	/**
	 * A named group of rows; the adapter adds to list through the field directly, since the class
	 * has no add method.
	 */
	private class NexusTypes {
		private final String name;
		private final List<Nexus> list;

		NexusTypes(String name) {
			this.name = name;
			this.list = new ArrayList<Nexus>();
		}

		public int size() {
			return list.size();
		}

		public Nexus get(int i) {
			return list.get(i);
		}
	}

	/**
	 * One table row: data[0] fills the fixed first column and data[k+1] fills body column k.
	 */
	private class Nexus {
		private final String[] data;

		private Nexus(String col0, String col1, String col2, String col3,
				String col4, String col5, String col6, String col7,
				String col8, String col9, String col10, String col11,
				String col12, String col13, String col14, String col15,
				String col16, String col17, String col18, String col19,
				String col20, String col21, String col22, String col23,
				String col24, String col25) {

			this.data = new String[] { col0, col1, col2, col3, col4, col5,
					col6, col7, col8, col9, col10, col11, col12, col13, col14,
					col15, col16, col17, col18, col19, col20, col21, col22,
					col23, col24, col25 };

			// Sets the activity-wide column count to 25 for 26 strings, because data[0] goes to
			// column -1, so body columns 0..24 map to data[1..25].
			iColoum = data.length - 1;

		}
	}

	public class FamilyNexusAdapter extends BaseTableAdapter {

		private final float density;
		/**
		 * headers[0] labels the corner cell and headers[k+1] labels header column k; with 18
		 * entries, columns 17 and above get an empty label.
		 */
		private final String[] headers = { "CK", "TC", "Trần", "Sàn",
				"Dư mua 3", "Dư mua 2", "Dư mua 1", "Khớp lệnh",
				"Khớp lệnh %", "Dư bán 1", "Dư bán 2", "Dư bán 3", "Tong GD",
				"NN mua", "NN bán", "Cao nhất", "Thấp nhất", "Giá TB" };

		/**
		 * Widths in dp, indexed by column + 1; 28 entries cover columns -1 through 26.
		 */
		private final int[] widths = { 60, 60, 60, 60, 60, 60, 60, 60, 60, 60,
				60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60,
				60, 60 };

		/**
		 * Only one group is defined, so for rows 0..9 the walks in isFamily, getFamily and
		 * getDevice end after a single step.
		 */
		private final NexusTypes[] familys = new NexusTypes[] { new NexusTypes(
				"Mobiles") };

		public FamilyNexusAdapter(Context context) {
			// Converts the dp values in widths and getHeight to pixels.
			density = context.getResources().getDisplayMetrics().density;

			// Nine identical rows; each call must pass exactly 26 strings to match the Nexus
			// constructor.
			familys[0].list.add(new Nexus("ACB","25.6","28.1","23.1","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3"));
			familys[0].list.add(new Nexus("ACB","25.6","28.1","23.1","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3"));
			familys[0].list.add(new Nexus("ACB","25.6","28.1","23.1","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3"));
			familys[0].list.add(new Nexus("ACB","25.6","28.1","23.1","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3"));
			familys[0].list.add(new Nexus("ACB","25.6","28.1","23.1","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3"));
			familys[0].list.add(new Nexus("ACB","25.6","28.1","23.1","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3"));
			familys[0].list.add(new Nexus("ACB","25.6","28.1","23.1","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3"));
			familys[0].list.add(new Nexus("ACB","25.6","28.1","23.1","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3"));
			familys[0].list.add(new Nexus("ACB","25.6","28.1","23.1","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3","31.3"));

			// One group row per group plus every member: 1 + 9 = 10, so row 0 is the group row and
			// rows 1..9 are members.
			iRow = familys.length;
			for (NexusTypes nexusTypes : familys) {
				iRow += nexusTypes.size();
			}
		}

		@Override
		public int getRowCount() {
			return iRow;
		}

		@Override
		public int getColumnCount() {
			return iColoum;
		}

		@Override
		public View getView(int row, int column, View convertView,
				ViewGroup parent) {
			final View view;
			// getItemViewType only returns 0 to 4, so the default branch is reached only if that
			// method changes.
			switch (getItemViewType(row, column)) {
			case 0:
				view = getFirstHeader(row, column, convertView, parent);
				break;
			case 1:
				view = getHeader(row, column, convertView, parent);
				break;
			case 2:
				view = getFirstBody(row, column, convertView, parent);
				break;
			case 3:
				view = getBody(row, column, convertView, parent);
				break;
			case 4:
				view = getFamilyView(row, column, convertView, parent);
				break;
			default:
				throw new RuntimeException("wtf?");
			}
			return view;
		}

		private View getFirstHeader(int row, int column, View convertView,
				ViewGroup parent) {
			// Reuses convertView when given and inflates otherwise; the text is set on every call
			// so a recycled view shows the current cell.
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.item_table_header_first, parent, false);
			}
			((TextView) view.findViewById(android.R.id.text1))
					.setText(headers[0]);
			return view;
		}

		/**
		 * Header column k shows headers[k+1]: column 0 gives "TC", while column 17 gives ""
		 * because 18 is not below headers.length.
		 */
		private View getHeader(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_table_header,
						parent, false);
			}
			((TextView) view.findViewById(android.R.id.text1))
					.setText(column + 1 < headers.length ? headers[column + 1] : "");
			return view;
		}

		/**
		 * Fixed first column (column -1), so data[column + 1] is data[0] of the row found by
		 * getDevice.
		 */
		private View getFirstBody(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_table_first,
						parent, false);
			}
			// Background alternates by row parity: row 1 gets color2 and row 2 color1; getBody
			// applies the same rule so a row's first cell matches its body cells.
			final int backgroundIndex = row % 2;
			view.setBackgroundResource(backgroundIndex == 0 ? R.drawable.bg_table_color1
					: R.drawable.bg_table_color2);
			((TextView) view.findViewById(android.R.id.text1))
					.setText(getDevice(row).data[column + 1]);
			return view;
		}

		/**
		 * Body column k shows data[k+1] of the row's Nexus; background and text are reset on each
		 * call, so recycled views carry nothing over.
		 */
		private View getBody(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_table, parent,
						false);
			}
			final int backgroundIndex = row % 2;
			view.setBackgroundResource(backgroundIndex == 0 ? R.drawable.bg_table_color1
					: R.drawable.bg_table_color2);

			((TextView) view.findViewById(android.R.id.text1))
					.setText(getDevice(row).data[column + 1]);

			getDevice(row).data[column + 1].equals("Mobiles");
			return view;
		}

		private View getFamilyView(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.item_table_family, parent, false);
			}
			// Only the first column would show the group name; every other group cell is blank.
			final String data = (column == -1) ? getFamily(row).name : "";
			((TextView) view.findViewById(android.R.id.text1)).setText(data);

			// Hidden together with the zero height from getHeight, so group rows take no space.
			view.setVisibility(View.GONE);
			return view;
		}

		@Override
		public int getWidth(int column) {
			// Rounded pixel width, e.g. column 0 at density 2.0 gives 60 * 2.0 = 120 px.
			return Math.round(widths[column + 1] * density);
		}

		@Override
		public int getHeight(int row) {
			// family rows are collapsed to zero height
			final int height = row == -1 ? 35 : (isFamily(row) ? 0 : 45);

			// At density 1.5 a body row is 45 * 1.5 = 67.5, rounded to 68 px, and the header row
			// 35 * 1.5 = 52.5, rounded to 53 px.
			return Math.round(height * density);
		}

		@Override
		public int getItemViewType(int row, int column) {
			final int itemViewType;
			// Order matters: row -1 is handled before isFamily, so the header row never enters the
			// group walk, and a group row is type 4 even in column -1.
			if (row == -1 && column == -1) {
				itemViewType = 0;
			} else if (row == -1) {
				itemViewType = 1;
			} else if (isFamily(row)) {
				itemViewType = 4;
			} else if (column == -1) {
				itemViewType = 2;
			} else {
				itemViewType = 3;
			}
			return itemViewType;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover the kinds returned by getItemViewType, 0 through 4.
			return 5;
		}

		private boolean isFamily(int row) {
			boolean isFamily = false;
			int member = 0;
			// Subtracts each group's span (size + 1) while row is positive; ending exactly on 0
			// means the row starts a group. Row 0 skips the loop and is a group row; row 4 becomes
			// 4 - 10 = -6, so it is not.
			while (row > 0) {
				row -= familys[member].size() + 1;
				++member;
			}
			isFamily = row == 0;
			return isFamily;
		}

		private NexusTypes getFamily(int row) {
			int member = 0;
			// Uses >= so row 0 is also consumed; member then ends one past the group holding the
			// row, hence member - 1. Row 0 gives 0 - 10 = -10, member 1, so familys[0].
			while (row >= 0) {
				row -= familys[member].size() + 1;
				++member;
			}
			return familys[member - 1];
		}

		private Nexus getDevice(int row) {
			int member = 0;
			while (row >= 0) {
				row -= familys[member].size() + 1;
				++member;
			}
			// After the walk, row is a negative offset from the end of the group; adding its size
			// gives the list index. Row 3 gives 3 - 10 = -7, member 0, index -7 + 9 = 2, so row r
			// maps to index r - 1.
			--member;
			return familys[member].get(row + familys[member].size());
		}
	}
}
