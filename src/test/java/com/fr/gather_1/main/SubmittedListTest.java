/*
 * Tests the submitted tab's list. Three businesses are written straight into the database in their
 * submitted state before the main screen starts. The test then checks the default order by commit
 * time, the reversed order chosen from the sort popup, and the keyword filter on customer name and
 * apply number. It also checks the row menu: view opens GatherActivity in read mode, and delete
 * removes the row and its gather. applyNums joins the shown apply numbers in row order, so each
 * state of the list compares as one string.
 */
package com.fr.gather_1.main;

import static com.fr.gather_1.main.ListsScreen.login;
import static com.fr.gather_1.main.ListsScreen.rowText;
import static com.fr.gather_1.main.ListsScreen.start;
import static com.fr.gather_1.shell.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.dao.CustomerDao;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.comm.widget.LoadingListView;
import com.fr.gather_1.main.activity.GatherActivity;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.shell.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 19: the submitted list's sort, keyword filter, view and delete. */
@RunWith(RobolectricTestRunner.class)
public class SubmittedListTest {

    /** A business as a successful submit leaves it: status "4" with its commit time. */
    private static Gather submitted(String applyNum, String customerName, String commitTime) {
        Gather gather = new Gather();
        gather.setApplyNum(applyNum);
        gather.setBusinessStatus("10");
        gather.setStatus("4");
        gather.setCommitTime(commitTime);
        // Owned by the admin login that the test uses.
        gather.setOperatorLoginId("admin");
        new GatherDao().create(gather);
        Customer customer = new Customer();
        customer.setCustomerName(customerName);
        // Type "0" is the customer type that UploadSubmitTest.addPhoto looks up as a business's
        // first customer. The name set on this customer is what the keyword filter matches.
        customer.setCustomerType("0");
        customer.setGather(gather);
        new CustomerDao().create(customer);
        return gather;
    }

    /**
     * Joins the applyNum text of every row in adapter order with commas, giving "A,B,C" for three
     * rows and "" for an empty list.
     */
    private static String applyNums(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(rowText(list, i, R.id.applyNum));
        }
        return sb.toString();
    }

    @Test
    public void sortFilterViewAndDelete() {
        login("admin");
        // Created before start(), so the first load of the submitted list already holds all three.
        submitted("AP20260011", "张伟", "20261201100000");
        Gather viewed = submitted("AP20260012", "王芳", "20261203100000");
        Gather deleted = submitted("AP20260013", "李雷", "20261202100000");
        MainActivity main = start();
        View page = main.getFragment(MainActivity.submittedTabIndex).getView();
        ListView list = ((LoadingListView) page.findViewById(R.id.search_list)).getListView();
        // The list loads in the background, so the test waits until the adapter exists and holds
        // three rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The default order is by commit time, earliest first, giving 11, 13, 12, even though the
        // rows were created as 11, 12, 13.
        assertEquals("AP20260011,AP20260013,AP20260012", applyNums(list));
        // The submit time cell shows the stored commit time as year, month and day with no leading
        // zeros, the yyyy年M月d日 pattern that UploadSubmitTest also uses.
        assertEquals("2026年12月1日", rowText(list, 0, R.id.submitTime));

        page.findViewById(R.id.actSort).performClick();
        // Popup item 1 reverses the order, so the latest commit comes first.
        ListsScreen.choosePopupItem(1);
        assertEquals("AP20260012,AP20260013,AP20260011", applyNums(list));

        EditText keyword = (EditText) page.findViewById(R.id.keyword);
        keyword.setText("王");
        // The filter applies as the text changes, with no search action, and here it matches the
        // customer name.
        assertEquals("AP20260012", applyNums(list));
        keyword.setText("ap2026001");
        // A lowercase prefix of the apply numbers still matches all three rows, so the match
        // ignores case.
        assertEquals(3, list.getAdapter().getCount());
        // Clearing the keyword brings back all rows before the menu checks, which act on row 0.
        keyword.setText("");

        String[] menu = ListsScreen.array(R.array.submitted_list_item);
        // With the reversed sort still in force, row 0 is the business held in viewed, and menu
        // entry 0 views it.
        ListsScreen.chooseFromRowMenu(list, 0, menu[0]);
        ShadowActivity.IntentForResult view = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GatherActivity.class.getName(), view.intent.getComponent().getClassName());
        assertTrue(view.intent.getBooleanExtra("readMode", false));
        assertEquals(viewed.getId(), view.intent.getIntExtra("gatherId", -1));
        // the business was deleted on the view screen
        shadowOf(main).receiveResult(view.intent, 1, new Intent().putExtra("gatherId", viewed.getId()));
        // Result code 1 removes that gather's row at once, with no wait, and the other two rows
        // keep their order.
        assertEquals("AP20260013,AP20260011", applyNums(list));

        // Row 0 is now the business held in deleted, and menu entry 1 asks before deleting it.
        ListsScreen.chooseFromRowMenu(list, 0, menu[1]);
        assertEquals(main.getString(R.string.submitted_confirm_delete_business), Screens.latestDialogText());
        Screens.confirm();
        // The row goes at once and its gather is gone from the database too.
        assertEquals("AP20260011", applyNums(list));
        assertNull(new GatherDao().queryById(deleted.getId()));
    }
}
