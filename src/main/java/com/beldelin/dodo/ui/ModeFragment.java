/*
 * Lists the modes returned by ModeManager. onActivityCreated sets the title, loads the modes into
 * the package-private modes field and attaches a ModeListAdapter and a ModeItemClickListener, each
 * built from this fragment. showSwitchDialog opens a confirmation dialog for a given mode id.
 * onActivityResult redraws the list rows when request code 10 returns.
 */
package com.beldelin.dodo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.database.ModeManager;
import com.beldelin.dodo.ui.dialog.CustomAlertDialog;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.log.Logger;

import java.util.List;

public class ModeFragment extends AnimatedFragment
{

    private final String TAG = "ModeFragment";

    /**
     * This raw List is filled once in onActivityCreated and is package-private, so other classes
     * in the package can reach it.
     */
    List modes;

    private ListView listView;

    ModeListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.main_fragment_mode, null);
    }

    private void updateTitle()
    {

        TitleView title = (TitleView)getView().findViewById(R.id.title_view);
        title.setTitle(getString(R.string.title_saving_mode));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 10 is handled. It redraws the rows through the adapter without
        // fetching the modes again, and the adapter check covers a result arriving before
        // initList.
        if(requestCode == 10)
        {
            if(adapter!=null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);
        updateTitle();
        modes = ModeManager.getInstance().getAll();
        initList();
        Logger.debug(TAG, "Mode Size : " + modes.size());
    }

    void showSwitchDialog(int modeId)
    {
        // Both buttons get their own ModeApplyClickListener, built from this fragment and the same
        // mode id.
        CustomAlertDialog dialog = new CustomAlertDialog(
                getActivity());
        dialog.setTitle(R.string.normal_mode_switch_title);
        dialog.setMessageResource(R.string.normal_mode_switch_warnings);
        dialog.setLeftButton(R.string.btn_cancel, new ModeApplyClickListener(this, modeId));
        dialog.setRightButton(R.string.btn_confirm, new ModeApplyClickListener(this, modeId));
        dialog.show();
    }
    
    private void initList()
    {

        // getView() is non-null here only because this runs from onActivityCreated.
        listView = (ListView)getView().findViewById(R.id.list);
        // The list is set up from onActivityCreated, after onCreateView has returned the inflated
        // layout, so getView() finds the list here.
        adapter = new ModeListAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ModeItemClickListener(this));
    }

}
