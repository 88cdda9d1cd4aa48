/*
 * Shows the submitted businesses, each paired with its type "0" customer. The user can filter them
 * by keyword, re-sort them by commit time, and open or delete each one. allGathers holds every
 * loaded item, and shownGathers is either that same list or a filtered list built from it. Removal
 * and sorting are applied to both lists before the adapter is notified. Loading goes through
 * LoadingListView with adapterSource, while filtering and removal run as its reload callbacks.
 */
package com.fr.gather_1.main.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.dao.CustomerDao;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.comm.widget.LoadingListView;
import com.fr.gather_1.comm.widget.ListDialog;
import com.fr.gather_1.comm.widget.PopupMenu;
import com.fr.gather_1.main.activity.GatherActivity;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.main.adapter.PopupMenuAdapter;
import com.fr.gather_1.main.adapter.SubmittedListAdapter;
import com.fr.gather_1.main.bean.CustomerGather;
import com.fr.gather_1.util.NumberFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 查询Fragment
 */
public class FragmentSubmitted extends ABaseFragment implements View.OnClickListener {

    private MainActivity mActivity;
    private GatherDao gatherDao;
    private CustomerDao customerDao;
    /**
     * Sort choice from the order menu. 0 sorts by commit time ascending and 1 descending; any
     * other value leaves the order unchanged. It is also passed to the DAO query whenever the
     * adapter is rebuilt.
     */
    private int sortOrder = 0;

    private View sortButton;
    private LoadingListView gatherListView;
    private EditText keywordInput;
    /**
     * Text captured before each edit, so afterTextChanged can skip reloads when the content ends
     * up the same.
     */
    private String textBeforeEdit;

    private List<CustomerGather> allGathers;
    /**
     * Either the very instance held in allGathers (no keyword) or a filtered list built from it.
     * Code compares identity to avoid sorting one list twice.
     */
    private List<CustomerGather> shownGathers;
    private SubmittedListAdapter gatherAdapter;
    private LoadingListView.AdapterSource adapterSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        gatherDao = new GatherDao();
        customerDao = new CustomerDao();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // Inflated with no parent, so the layout root's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.submitted_fragment, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initViews();

        // Each createAdapter call replaces allGathers with a fresh query in the current sortOrder.
        // It shows that list unfiltered, whatever keyword is in the input.
        adapterSource = new LoadingListView.AdapterSource() {
            @Override
            public BaseAdapter createAdapter() {
                allGathers = new ArrayList<>();
                List<Gather> gathers = gatherDao.queryByCommitOrder(sortOrder);
                if (gathers != null) {
                    for (Gather gather : gathers) {
                        addGather(gather);
                    }
                }
                shownGathers = allGathers;
                gatherAdapter = new SubmittedListAdapter(mActivity, shownGathers);
                return gatherAdapter;
            }

            @Override
            public void onAdapterLoaded() {
                // nothing to do
            }
        };
        gatherListView.loadAdapter(adapterSource);

        gatherListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is read through the adapter view, so the position refers to whichever
                // list is currently shown.
                final CustomerGather item = (CustomerGather) (adapterView.getItemAtPosition
                        (position));
                final Gather gather = item.getGather();
                String[] items = getResources().getStringArray(R.array.submitted_list_item);
                List<ListDialog.ListItem> dataSource = new ArrayList<>();
                dataSource.add(new ListDialog.ListItem(items[0], "view"));
                dataSource.add(new ListDialog.ListItem(items[1], "delete"));
                final ListDialog dialog = new ListDialog(mActivity, dataSource);
                // The choice is acted on only when the dialog closes; a null selected value means
                // it closed without a pick.
                dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        String value = dialog.getSelectedValue();
                        if (value == null)
                            return;
                        switch (value) {
                            case "view":
                                Intent intent = new Intent(mActivity, GatherActivity.class);
                                intent.putExtra("gatherId", gather.getId());
                                intent.putExtra("readMode", true);
                                // Request code 1 is handled in onActivityResult, where result code
                                // 1 removes this business from the list.
                                launchActivityForResult(intent, 1);
                                break;
                            case "delete":
                                final ConfirmDialog confirmDialog = new ConfirmDialog(mActivity,
                                        R.string.submitted_confirm_delete_business);
                                confirmDialog.setPositiveAction(new CustomDialog.PositiveAction() {
                                    @Override
                                    public void perform(View view) {
                                        // The database row is deleted immediately; the list
                                        // entries go in a later reload callback.
                                        gatherDao.deleteGather(gather);
                                        removeGather(item);
                                    }
                                });
                                confirmDialog.show();
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });

        final LoadingListView.OnReloadListener reloadListener = new LoadingListView
                .OnReloadListener() {
            @Override
            public void onReload() {
                // Filtering is skipped while no items are loaded.
                if (!allGathers.isEmpty()) {
                    applySearchFilter();
                }
            }
        };

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textBeforeEdit = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.equals compares the stored string with the Editable's characters, so
                // an edit that leaves the text identical triggers no reload.
                if (!TextUtils.equals(textBeforeEdit, s)) {
                    gatherListView.reload(reloadListener);
                }
            }
        });

        sortButton.setOnClickListener(this);
    }

    private void initViews() {
        View view = getView();

        sortButton = view.findViewById(R.id.actSort);
        gatherListView = (LoadingListView) view.findViewById(R.id.search_list);
        keywordInput = (EditText) view.findViewById(R.id.keyword);
    }

    @Override
    public void onClick(final View v) {
        if (v == sortButton) {
            CharSequence[] items = getResources().getTextArray(R.array.order_list);
            PopupMenuAdapter menuAdapter = new PopupMenuAdapter(mActivity, null, items);
            final PopupMenu popupMenu = new PopupMenu(mActivity, menuAdapter);
            popupMenu.toggle(sortButton);
            popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    int order = popupMenu.getSelectedIndex();
                    // -1 means nothing was picked; choosing the current order changes nothing.
                    if (order == -1 || sortOrder == order) {
                        return;
                    }
                    sortOrder = order;
                    sortGathers(allGathers);
                    // The filtered list is sorted on its own only when it is a separate list. When
                    // both fields hold one list, it has already been sorted.
                    if (shownGathers != allGathers) {
                        sortGathers(shownGathers);
                    }
                    gatherAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: // 业务详情界面返回
                if (resultCode == 1) {
                    // The id comes back in the result data; if no loaded item has it, nothing is
                    // removed.
                    int gatherId = data.getIntExtra("gatherId", -1);
                    CustomerGather item = findGatherById(gatherId);
                    if (item != null) {
                        removeGather(item);
                    }
                }
                break;
        }
    }

    /**
     * 重新读取已提交列表（提交成功、登录用户变更后调用）
     */
    public void refresh() {
        // Before initData has set adapterSource, refresh does nothing.
        if (adapterSource != null) {
            gatherListView.loadAdapter(adapterSource);
        }
    }

    private void addGather(Gather gather) {
        CustomerGather item = new CustomerGather();
        item.setGather(gather);
        // Each item gets its type "0" customer from a separate query. That customer's name is what
        // the search matches besides the application number.
        item.setCustomer(customerDao.queryByGatherIdAndType(gather.getId(), "0"));
        allGathers.add(item);
    }

    private void removeGather(final CustomerGather item) {
        // Removal runs as a reload callback and removes the item from both lists. When they are
        // the same instance, the second remove finds nothing and returns false.
        this.gatherListView.reload(new LoadingListView.OnReloadListener() {
            @Override
            public void onReload() {
                allGathers.remove(item);
                shownGathers.remove(item);
                gatherAdapter.notifyDataSetChanged();
            }
        });
    }

    private CustomerGather findGatherById(int gatherId) {
        for (CustomerGather item : allGathers) {
            if (item.getGather().getId() == gatherId) {
                return item;
            }
        }
        return null;
    }

    private void applySearchFilter() {
        // An empty keyword shows the whole list and shares its instance.
        String keyword = this.keywordInput.getText().toString();
        if (keyword.length() == 0) {
            this.shownGathers = allGathers;
        } else {
            this.shownGathers = searchGathers(keyword);
        }
        // The keyword is handed to the adapter together with the list it should now show.
        this.gatherAdapter.updateData(shownGathers, keyword);
    }

    /**
     * 排序
     */
    private void sortGathers(List<CustomerGather> gathers) {
        if (gathers == null || gathers.isEmpty()) {
            return;
        }
        // Collections.sort is stable, so for a sortOrder other than 0 or 1 every comparison
        // returns 0 and the order stays as it was. For example, with sortOrder 1, an item
        // committed later comes before one committed earlier.
        Collections.sort(gathers, new Comparator<CustomerGather>() {
            @Override
            public int compare(CustomerGather o1, CustomerGather o2) {
                if (sortOrder == 0) {
                    return o1.getGather().getCommitTime().compareTo(o2.getGather().getCommitTime());
                } else if (sortOrder == 1) {
                    return o2.getGather().getCommitTime().compareTo(o1.getGather().getCommitTime());
                } else {
                    return 0;
                }
            }
        });
    }

    private List<CustomerGather> searchGathers(String keyword) {
        List<CustomerGather> result = new ArrayList<>();
        for (CustomerGather item : allGathers) {
            String customerName = null;
            // A missing customer leaves customerName null, and containsKeyword receives it that
            // way.
            String applyNum = item.getGather().getApplyNum();
            if (item.getCustomer() != null) {
                customerName = item.getCustomer().getCustomerName();
            }
            if (NumberFormatUtils.containsKeyword(applyNum, keyword) || NumberFormatUtils.containsKeyword(customerName,
                    keyword)) {
                result.add(item);
            }
        }
        return result;
    }

}
