/*
 * Builds the pages of a pager over a gather's customers, with one FragmentGatherCust per page,
 * each fed a ParcelableRecord from an array computed once in the constructor. In customer mode
 * each page matches one customer of the gather, in list order. Otherwise the layout is fixed by
 * configuration: a primary page, an optional co-borrower page and a set of guarantor pages, and
 * existing customers are handed out to them in list order. The constructor also fills
 * customerIndexMap from customer to page position. getItem records created fragments and
 * getPageTitle records titles, and getTitleForCustomer and getTitleAt read those stored titles
 * back.
 */
package com.fr.gather_1.main.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.main.bean.ParcelableRecord;
import com.fr.gather_1.main.fragment.FragmentGatherCust;

import java.util.HashMap;
import java.util.Map;

public class GatherCustPagerAdapter extends FragmentPagerAdapter {
    private final ParcelableRecord[] pageItems;
    private final boolean customerMode;
    private final boolean hasHeader;
    private final boolean secondaryEnabled;
    private final int pageLimit;
    private final SessionCache cache;
    /**
     * Maps each customer to the page that shows it; guarantor pages with no customer behind them
     * have no entry.
     */
    private Map<Customer, Integer> customerIndexMap = new HashMap<>();
    private FragmentGatherCust[] fragments;
    private String[] pageTitles;
    /**
     * Number of non-guarantor customers, counted only in customer mode and used to number
     * guarantor titles.
     */
    private int primaryCount;

    /**
     * 构造.
     */
    public GatherCustPagerAdapter(FragmentManager fm, Gather gather, boolean customerMode,
                                  boolean isBlank, boolean singlePage) {
        super(fm);

        this.customerMode = customerMode;

        cache = MyApplication.getInstance().getDataCache();

        // The co-borrower page is on unless config "00034" is exactly "0".
        this.secondaryEnabled = !"0".equals(cache.getConfigCache().getConfigValue("00034"));
        // Number of guarantor pages in the fixed layout; Integer.parseInt throws
        // NumberFormatException on a non-numeric value.
        this.pageLimit = Integer.parseInt(cache.getConfigCache().getConfigValue("00003"));

        int pageCount = 0;

        int customerCount = gather == null ? 0 : gather.getCustomerList().size();

        // A blank or single-page gather gets exactly one page in either mode.
        if (isBlank || singlePage) {
            pageCount = 1;
        } else {
            if (customerMode) {
                pageCount = customerCount;
            } else {
                // Example: pageLimit 3 with the co-borrower page enabled gives 3 + 2 = 5 pages:
                // primary, co-borrower and three guarantor pages.
                pageCount = pageLimit + (secondaryEnabled ? 2 : 1);
            }
        }

        // 贷前资料页固定不显示.
        this.hasHeader = false;

        // startPos shifts the customer pages past the header page when there is one.
        int startPos = 0;
        if (hasHeader) {
            pageCount += 1;
            startPos = 1;
        }

        pageItems = new ParcelableRecord[pageCount];

        if (hasHeader) {
            ParcelableRecord item = new ParcelableRecord();
            item.setPosition(0);
            item.setCustomerType(null);
            pageItems[0] = item;
        }

        if (customerMode) {
            // Page pos shows the customer at index pos - startPos, so the customer list must hold
            // at least pageCount - startPos entries.
            for (int pos = startPos; pos < pageCount; pos++) {
                int index = pos - startPos;
                Customer customer = gather.getCustomerList().get(index);

                ParcelableRecord item = new ParcelableRecord();
                item.setPosition(pos);
                item.setCustomerType(customer.getCustomerType());
                if (customer.getSortNo() != null) {
                    item.setSortNo(customer.getSortNo());
                }
                pageItems[pos] = item;

                customerIndexMap.put(customer, pos);

                // 统计非担保人数量.
                if (!"2".equals(customer.getCustomerType())) {
                    primaryCount++;
                }
            }
        } else {
            // 为担保人重新编号.
            int guarantorSeq = 0;
            // Numbers given to empty guarantor pages continue after the last customer's sort
            // number when that customer is a guarantor. Example: if the last guarantor has sortNo
            // 2, empty pages get 3, 4 and so on.
            if (customerCount > 0) {
                Customer lastCustomer = gather.getCustomerList().get(customerCount - 1);
                if ("2".equals(lastCustomer.getCustomerType())) {
                    guarantorSeq = lastCustomer.getSortNo();
                }
            }

            // 各种客户类型的数量.
            int primaryNum = 0, secondaryNum = 0, guarantorNum = 0;
            if (customerCount > 0) {
                for (Customer customer : gather.getCustomerList()) {
                    if ("0".equals(customer.getCustomerType())) { // 首要客户.
                        primaryNum++;
                    } else if ("1".equals(customer.getCustomerType())) { // 共同借款人.
                        secondaryNum++;
                    } else if ("2".equals(customer.getCustomerType())) { // 担保人.
                        guarantorNum++;
                    }
                }
            }

            // 客户列表的当前索引位置：依次取出来填入 customerIndexMap 用.
            int customerPos = -1;

            // Each page that has a customer takes the next list entry, so a page maps to the right
            // customer only when the list runs primary first, then co-borrowers, then guarantors.
            for (int pos = startPos; pos < pageCount; pos++) {
                ParcelableRecord item = new ParcelableRecord();
                item.setPosition(pos);

                // The first page is always the primary page; with several primary customers only
                // the first is mapped.
                if (pos == startPos) {
                    item.setCustomerType("0");
                    if (primaryNum > 0) {
                        customerPos++;
                        customerIndexMap.put(gather.getCustomerList().get(customerPos), pos);
                        primaryNum--;
                    }
                } else if (pos == startPos + 1 && secondaryEnabled) {
                    item.setCustomerType("1");
                    if (secondaryNum > 0) {
                        customerPos++;
                        customerIndexMap.put(gather.getCustomerList().get(customerPos), pos);
                        secondaryNum--;
                    }
                } else {
                    item.setCustomerType("2");
                    if (guarantorNum > 0) {
                        customerPos++;
                        Customer customer = gather.getCustomerList().get(customerPos);
                        customerIndexMap.put(customer, pos);
                        // A page backed by an existing guarantor keeps that customer's own sort
                        // number.
                        item.setSortNo(customer.getSortNo());
                        guarantorNum--;
                    } else {
                        // 没有对应客户的担保人页，编号在此处递增.
                        guarantorSeq++;
                        item.setSortNo(guarantorSeq);
                    }
                }

                pageItems[pos] = item;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {

        FragmentGatherCust fragment = new FragmentGatherCust();

        Bundle bundle = new Bundle();
        bundle.putParcelable("arg", pageItems[position]);
        fragment.setArguments(bundle);

        // Created on first use; each slot holds the latest fragment made for that position, and
        // positions not yet created stay null.
        if (fragments == null) {
            fragments = new FragmentGatherCust[getCount()];
        }

        fragments[position] = fragment;

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;

        // The customer type is null only on the header record.
        String customerType = pageItems[position].getCustomerType();

        if (customerType == null) {
            title = "贷前资料";
        } else {
            title = cache.getDictionaryCache().getCodeValue("OrgCusTp", customerType);

            // Guarantor titles get a number only when more than one guarantor page is allowed. The
            // number is the position minus the pages before the first guarantor. Example: fixed
            // layout with co-borrower enabled, position 2 gives 2 + 1 - 2 = 1.
            if (pageLimit > 1 && "2".equals(customerType)) {
                // In customer mode the pages before the guarantors are the primaryCount
                // non-guarantors, which lines up with positions when guarantors come last in the
                // list.
                int preGuarantorNum = customerMode ? primaryCount : (secondaryEnabled ? 2 : 1);
                if (hasHeader) {
                    preGuarantorNum++;
                }
                int guarantorSeq = position + 1 - preGuarantorNum;
                title += guarantorSeq;
            }
        }

        // Titles are stored per position so that getTitleForCustomer and getTitleAt can return
        // what the pager was shown.
        if (pageTitles == null) {
            pageTitles = new String[getCount()];
        }

        pageTitles[position] = title;

        return title;
    }

    @Override
    public int getCount() {
        return pageItems.length;
    }

    public Map<Customer, Integer> getCustomerIndexMap() {
        return customerIndexMap;
    }

    public FragmentGatherCust[] getFragments() {
        return fragments;
    }

    /**
     * Returns null for a customer that has no page.
     */
    public String getTitleForCustomer(Customer customer) {
        Integer index = customerIndexMap.get(customer);

        return index != null
                ? pageTitles[index] : null;
    }

    public String getTitleAt(int index) {
        return pageTitles[index];
    }

    public boolean isHeaderEnabled() {
        return hasHeader;
    }

}
