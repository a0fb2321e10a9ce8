/*
 * Shows one image, at the address in imgSrc, centered and scaled to fit on a black page inside a
 * WebView with pinch zoom, and keeps the main activity fullscreen while the fragment is started.
 * imgSrc must be set before onCreateView, because the page is built only there.
 */
package com.albeto.easytrading;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class FragmentMarketOverviewImageViewer extends Fragment {
    RelativeLayout rlImageMarket;
    private WebView webView;
    public String imgSrc;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_imageviewer, container,false);
        try{
            MainActivity.setFontForContainer((ViewGroup) view,MainActivity.mainActivity);
            rlImageMarket = (RelativeLayout)view.findViewById(R.id.rlImageMarket);

            webView = (WebView)view.findViewById(R.id.webView);
            // Enables pinch zoom while hiding the on-screen zoom buttons.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);

            // The CSS centers the image absolutely and caps it at the page's width and height, so
            // it fits the screen until zoomed.
            String resString = "<!DOCTYPE html><html lang=\"ja\"><head><meta charset=\"UTF-8\"><style type=\"text/css\">html{margin:0;padding:0;}body {margin: 0;padding: 0;color: #363636;font-size: 90%;line-height: 1.6;background: black;}img{position: absolute;top: 0;bottom: 0;left: 0;right: 0;margin: auto;max-width: 100%;max-height: 100%;}</style></head><body id=\"page\"><img src=" + imgSrc + "/> </body></html>";
            webView.loadDataWithBaseURL("file:///", resString, "text/html", "utf-8", null);

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return view;
    }
    /**
     * Exceptions are ignored, so a call before the view exists, with null fields, does nothing.
     */
    public void loadLayoutColor(){
        try{
            rlImageMarket.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            webView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
        }catch (Exception ex){

        }
    }
    @Override
    public void onStart() {
        super.onStart();
        MainActivity.mainActivity.toggleFullscreen(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity.mainActivity.toggleFullscreen(false);
    }
}
