// Stand-in for the KuaiShou content page (not served): a placeholder fragment reporting its lifecycle.
package com.kwad.sdk.api;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

public class KsContentPage {
    public interface KsShareListener { void onClickShareButton(String url); }

    public interface PageListener {
        void onPageEnter();
        void onPageResume();
        void onPagePause();
        void onPageLeave();
    }

    final long sceneId;
    private PageListener pageListener;
    private KsShareListener shareListener;
    private final PageFragment fragment = new PageFragment();

    KsContentPage(long sceneId) {
        this.sceneId = sceneId;
        fragment.page = this;
    }

    public PageListener getPageListener() { return pageListener; }
    public void setPageListener(PageListener l) { pageListener = l; }
    public KsShareListener getShareListener() { return shareListener; }
    /**
     * The placeholder fragment has no share button, so this listener is never called in this stub.
     */
    public void setShareListener(KsShareListener l) { shareListener = l; }
    public Fragment getFragment() { return fragment; }

    public static class PageFragment extends Fragment {
        KsContentPage page;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView v = new TextView(inflater.getContext());
            v.setBackgroundColor(Color.DKGRAY);
            v.setTextColor(Color.WHITE);
            v.setGravity(Gravity.CENTER);
            v.setText("视频");
            return v;
        }

        private PageListener listener() { return page == null ? null : page.pageListener; }

        @Override public void onStart() { super.onStart(); if (listener() != null) listener().onPageEnter(); }
        @Override public void onResume() { super.onResume(); if (listener() != null) listener().onPageResume(); }
        @Override public void onPause() { if (listener() != null) listener().onPagePause(); super.onPause(); }
        @Override public void onStop() { if (listener() != null) listener().onPageLeave(); super.onStop(); }
    }
}
