package com.xy.caryzcatch.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base mirroring BaseActivity: a subclass names its layout with setContentView (from
 * onCreate), looks views up with getView(id) and sets itself up in init(), which runs once the
 * layout is inflated.
 */
public class BaseFragment extends Fragment {

    protected Activity activity;
    private View view;
    @LayoutRes
    private int layoutResID;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Only records the layout; it is inflated in onCreateView.
     */
    public void setContentView(@LayoutRes int layoutResID) {
        this.layoutResID = layoutResID;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layoutResID == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        view = inflater.inflate(layoutResID, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Runs after the layout exists.
     */
    @CallSuper
    protected void init() {
    }

    /**
     * Returns null when the id is absent from the layout.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getView(@IdRes int id) {
        return view == null ? null : (T) view.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
