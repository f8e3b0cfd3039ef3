/*
 * Lists saved GIF records in a three-column grid and lets the user select and delete them.
 * loadRecords reads every record through RecordDao on an io thread. It hands the list to
 * showRecords on the main thread, which refills the list the adapter was built on and notifies the
 * adapter, or shows an empty view. The manage button switches the adapter into select mode and
 * shows a bottom bar with select-all and delete; delete asks for confirmation, then leaves manage
 * mode.
 */
package com.selnotec.gifmaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.adapter.GifRecordAdapter;
import com.selnotec.gifmaker.bean.GifRecordBean;
import com.selnotec.gifmaker.dao.RecordDao;
import com.selnotec.gifmaker.util.ErrorLogUtils;
import com.selnotec.gifmaker.util.SafeClickListener;
import com.selnotec.gifmaker.widget.GridDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品
 */
public class WorksFragment extends AttachFragment {
    private FrameLayout rootLayout;
    private View emptyView;

    private RecyclerView recyclerView;
    private GifRecordAdapter adapter;
    /**
     * This is the same list the adapter is built on, so it must be changed in place, not
     * reassigned, for the grid to see new data.
     */
    private List<GifRecordBean> records;
    private TextView manageButton;
    private RelativeLayout bottomBar;
    private ImageView selectAllIcon;
    private TextView selectAllText;
    private TextView deleteButton;
    /**
     * Kept in a field so that its confirm listener can dismiss it.
     */
    private ConfirmDialog confirmDialog;

    public WorksFragment() {
        records = new ArrayList<>();
    }

    /**
     * The select-all state lives in the icon's selected flag. Icon and text are flipped together,
     * so tapping either one toggles every item.
     */
    private void toggleSelectAll() {
        if (!selectAllIcon.isSelected()) {
            selectAllIcon.setSelected(true);
            selectAllText.setSelected(true);
            adapter.selectAll(true);
        } else {
            selectAllIcon.setSelected(false);
            selectAllText.setSelected(false);
            adapter.selectAll(false);
        }
    }

    /**
     * Leaves manage mode after a delete and shows the empty view when no items remain, for example
     * after every record was deleted.
     */
    private void exitManageMode() {
        selectAllIcon.setSelected(false);
        selectAllText.setSelected(false);
        bottomBar.setVisibility(View.GONE);
        adapter.setSelectMode(false);
        manageButton.setText("管理");
        manageButton.setSelected(false);
        if (adapter.getItemCount() <= 0) {
            showEmptyView();
        }
    }

    private void confirmDelete() {
        // The dialog appears only when at least one item is selected; otherwise a toast asks the
        // user to select something first.
        if (adapter.getSelectedCount() > 0) {
            confirmDialog = ConfirmDialog.newInstance("温馨提示", "确定要删除吗？");
            confirmDialog.setOnConfirmListener(
                    new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void success() {
                            // Items are deleted only after confirmation, and the dialog is
                            // dismissed and manage mode left in the same step.
                            adapter.deleteSelected(true);
                            confirmDialog.dismiss();
                            exitManageMode();
                        }
                    }
            );
            confirmDialog.show(getActivity().getSupportFragmentManager(), "worksconfirm");
        } else {
            Toast.makeText(getActivity(), "请先选择要删除的记录", Toast.LENGTH_SHORT).show();
        }
    }

    private void initLoad() {
        loadRecords();
    }

    private void bindViews(View view) {
        rootLayout = view.findViewById(R.id.ll_root);
        // Inflated once with no parent, then added to or removed from rootLayout as the data
        // changes.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.photo_empty_view, null);
        bottomBar = view.findViewById(R.id.edit_bottom_bar);

        manageButton = view.findViewById(R.id.btn_manage);
        manageButton.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        toggleManageMode();
                    }
                }
        );

        selectAllIcon = view.findViewById(R.id.iv_select_all);
        selectAllIcon.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        toggleSelectAll();
                    }
                }
        );

        selectAllText = view.findViewById(R.id.tv_select_all);
        selectAllText.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        toggleSelectAll();
                    }
                }
        );

        deleteButton = view.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        confirmDelete();
                    }
                }
        );

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridDecoration(10, 10));

        adapter = new GifRecordAdapter(getActivity(), records);
        recyclerView.setAdapter(adapter);
    }

    private void toggleManageMode() {
        // manageButton's selected flag records whether manage mode is on. Entering it clears any
        // old selection, so the bottom bar starts with nothing picked.
        if (manageButton.isSelected()) {
            bottomBar.setVisibility(View.GONE);
            adapter.setSelectMode(false);
            manageButton.setText("管理");
            manageButton.setSelected(false);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            adapter.setSelectMode(true);
            manageButton.setText("取消");
            manageButton.setSelected(true);
            selectAllIcon.setSelected(false);
            selectAllText.setSelected(false);
            adapter.selectAll(false);
        }
    }

    public void loadRecords() {
        // The DAO query runs on an io thread and its result arrives on the main thread, where
        // views may be touched; errors are only logged.
        Observable.create(
                        new ObservableOnSubscribe<List<GifRecordBean>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<GifRecordBean>> emitter) {
                                RecordDao recordDao = new RecordDao();
                                emitter.onNext(recordDao.getAllRecords());
                            }
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new DisposableObserver<List<GifRecordBean>>() {
                            @Override
                            public void onNext(List<GifRecordBean> recordBeans) {
                                showRecords(recordBeans);
                            }

                            @Override
                            public void onError(Throwable t) {
                                ErrorLogUtils.logError(t);
                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                );
    }

    /**
     * Adds the empty view only when it is not already a child of rootLayout, since adding a view
     * that already has a parent throws.
     */
    public void showEmptyView() {
        boolean attatch = false;
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            if (rootLayout.getChildAt(i) == emptyView) {
                attatch = true;
            }
        }
        if (!attatch) {
            rootLayout.addView(emptyView);
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
    ) {
        // The views are bound before loading starts, because the result goes to showRecords, which
        // uses rootLayout and the adapter.
        View view = View.inflate(getActivity(), R.layout.fragment_works, null);
        bindViews(view);
        initLoad();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showRecords(List<GifRecordBean> records) {
        // A null or empty result shows the empty view and leaves the current list as it is.
        // Otherwise the empty view is removed and the list contents are replaced.
        if (records == null || records.size() == 0) {
            showEmptyView();
        } else {
            rootLayout.removeView(emptyView);
            this.records.clear();
            this.records.addAll(records);
        }
        // Notified in both branches so that the grid redraws from the shared list.
        adapter.notifyDataSetChanged();
    }
}
