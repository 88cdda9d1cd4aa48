package com.fr.gather_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import com.fr.gather_1.comm.widget.AutoFocusIndicator;
import com.fr.gather_1.comm.widget.ClearableEditText;
import com.fr.gather_1.comm.widget.DropEditText;
import com.fr.gather_1.comm.widget.LoadingListView;
import com.fr.gather_1.comm.widget.LockPatternView;
import com.fr.gather_1.comm.widget.NoScrollViewPager;
import com.viewpagerindicator.BadgedTabPageIndicator;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.TabPageIndicator;
import com.mining.app.zxing.view.ViewfinderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 代码用到的每个布局都能加载，且含有代码查找的视图，类型与代码的强制转换一致。 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /** 每行：布局，然后成对的 id 与类；id 0 指布局的根视图。 */
    private static final Object[][] LAYOUTS = {
        { R.layout.base_activity, R.id.viewPlaceHolder, ViewGroup.class },
        { R.layout.about_us_activity, R.id.about_us_version, TextView.class, R.id.about_us_call_phone, Button.class },
        { R.layout.capture_activity, R.id.viewfinder_view, ViewfinderView.class, R.id.preview_view, SurfaceView.class },
        { R.layout.confirm_dialog_content, R.id.mainText, TextView.class, R.id.subText, TextView.class },
        { R.layout.custom_dialog, R.id.btnPositive, Button.class, R.id.btnNegtive, Button.class,
            R.id.contentWrapper, ViewGroup.class, R.id.dividerInBtns, View.class },
        { R.layout.drop_edit_text, R.id.dropEdit, EditText.class, R.id.dropImage, ImageView.class },
        { R.layout.drop_edit_text_list_view, 0, ListView.class },
        { R.layout.drop_edit_text_list_item, R.id.itemText, TextView.class },
        { R.layout.function_intro_activity, R.id.txtTopBarTitle, TextView.class, R.id.listView, ListView.class },
        { R.layout.function_intro_list_item, R.id.text, TextView.class, R.id.img, ImageView.class },
        { R.layout.function_intro_overview_activity, R.id.listView, ListView.class },
        { R.layout.function_intro_overview_list_item, R.id.title, TextView.class },
        { R.layout.gather_activity, R.id.actUpload, View.class, R.id.actSubmit, View.class, R.id.actDelete, View.class,
            R.id.layoutReturnReason, ViewGroup.class, R.id.tblReturnReason, TableLayout.class,
            R.id.returnReasonToggleHint, ImageView.class, R.id.dividerBasic1, View.class,
            R.id.layoutBusinessType, ViewGroup.class, R.id.spnBusinessType, Spinner.class, R.id.txtBusinessType, TextView.class,
            R.id.layoutApplyNum, ViewGroup.class, R.id.txtApplyNum, TextView.class, R.id.edtApplyNum, ClearableEditText.class,
            R.id.txtApplyNumError, TextView.class, R.id.btnSaveApplyNum, Button.class,
            R.id.tabIndicator, TabPageIndicator.class, R.id.tabViewPager, ViewPager.class, R.id.topBarTitle, TextView.class },
        { R.layout.return_reason_row, 0, TableRow.class, R.id.txtLabel, TextView.class, R.id.txtReason, TextView.class },
        { R.layout.gather_cust_fragment, R.id.layoutBasicInfo, ViewGroup.class, R.id.layoutExtraInputs, ViewGroup.class,
            R.id.layoutBasicBtns, ViewGroup.class, R.id.layoutOcrRecognize, ViewGroup.class,
            R.id.layoutEditBasicBtns, ViewGroup.class, R.id.layoutRecordInfo, ViewGroup.class, R.id.formRecord, ViewGroup.class,
            R.id.edtCustName, ClearableEditText.class, R.id.edtIdNo, ClearableEditText.class, R.id.edtBirthday, ClearableEditText.class,
            R.id.spnIdType, Spinner.class, R.id.spnGender, Spinner.class,
            R.id.txtCustName, TextView.class, R.id.txtIdType, TextView.class, R.id.txtIdNo, TextView.class,
            R.id.txtGender, TextView.class, R.id.txtBirthday, TextView.class,
            R.id.btnOcrRecognize, Button.class, R.id.btnSaveCust, Button.class, R.id.btnResetCust, Button.class,
            R.id.btnEditBasic, Button.class, R.id.btnFinishEditBasic, Button.class, R.id.btnCancelEditBasic, Button.class,
            R.id.btnDeleteCust, Button.class },
        { R.layout.gather_cust_file_item, 0, ViewGroup.class, R.id.item, ViewGroup.class, R.id.label, TextView.class,
            R.id.hint, TextView.class, R.id.thumbnail, ImageView.class, R.id.divider, View.class },
        { R.layout.gesture_lock_set_activity, R.id.lockPatternView, LockPatternView.class, R.id.txtMsg, TextView.class,
            R.id.txtReset, TextView.class },
        { R.layout.gesture_lock_verify_activity, R.id.lockPatternView, LockPatternView.class, R.id.txtMsg, TextView.class,
            R.id.txtForget, TextView.class },
        { R.layout.list_dialog_item, R.id.list_dialog_item_tv, TextView.class },
        { R.layout.loading_list_view, R.id.need_load_list, ListView.class, R.id.need_load_bg, ViewGroup.class,
            R.id.need_no_result_bg, ViewGroup.class },
        { R.layout.login_activity, R.id.login_name_edt, DropEditText.class, R.id.login_pwd_edt, EditText.class,
            R.id.login_btn, Button.class, R.id.txtForgetPwd, TextView.class, R.id.login_must_tv, View.class },
        { R.layout.login_dialog_forget_password, R.id.edtLoginId, EditText.class },
        { R.layout.main_activity, R.id.viewPager, NoScrollViewPager.class, android.R.id.tabhost, TabHost.class,
            android.R.id.tabs, TabWidget.class, android.R.id.tabcontent, FrameLayout.class },
        { R.layout.main_tab_item, R.id.imageview, ImageView.class, R.id.textview, TextView.class, R.id.tabBadge, TextView.class },
        { R.layout.mine_fragment, R.id.layout_not_logined, ViewGroup.class, R.id.layout_logined, ViewGroup.class,
            R.id.layout_function_intro, ViewGroup.class, R.id.layout_safe_manage, ViewGroup.class,
            R.id.layout_check_update, ViewGroup.class, R.id.layout_about_us, ViewGroup.class, R.id.layout_hotline, ViewGroup.class,
            R.id.mine_branch_txt, TextView.class, R.id.mine_user_txt, TextView.class, R.id.mine_checknew_txt, TextView.class,
            R.id.mine_logout_btn, Button.class, R.id.btn_exit_app, Button.class },
        { R.layout.modify_login_pwd_activity, R.id.txtLoginId, TextView.class, R.id.edtOldPwd, EditText.class,
            R.id.edtNewPwd, EditText.class, R.id.edtNewPwdConfirm, EditText.class, R.id.btnModify, Button.class },
        { R.layout.normal_biz_fragment, R.id.actionNew, View.class, R.id.actionDownload, View.class,
            R.id.actionDownloadAll, View.class, R.id.tabIndicator, BadgedTabPageIndicator.class,
            R.id.tabViewPager, ViewPager.class, R.id.tabDivider, View.class },
        { R.layout.returned_biz_fragment, R.id.actionDownload, View.class, R.id.actionDownloadAll, View.class,
            R.id.tabIndicator, BadgedTabPageIndicator.class, R.id.tabViewPager, ViewPager.class, R.id.tabDivider, View.class },
        { R.layout.sign_common_dialog_enter_applynum, 0, ViewGroup.class, R.id.edtApplyNum, EditText.class },
        { R.layout.sign_common_fragment, R.id.list, LoadingListView.class },
        { R.layout.sign_common_list_item, R.id.txtPrimaryName, TextView.class, R.id.txtApplyNum, TextView.class,
            R.id.txtUploadStatus, TextView.class, R.id.txtPrimaryCnt, TextView.class, R.id.txtCoborrowerCnt, TextView.class,
            R.id.txtGuarantorCnt, TextView.class, R.id.pgbUploadStatus, ProgressBar.class },
        { R.layout.photo_camera_activity, R.id.surfaceView, SurfaceView.class, R.id.afIndicator, AutoFocusIndicator.class,
            R.id.topBarBack, ImageView.class, R.id.imgFlashMode, ImageView.class, R.id.btnShutter, Button.class,
            R.id.layoutMsg, ViewGroup.class, R.id.txtMsg, TextView.class, R.id.layoutAllWrapper, ViewGroup.class },
        { R.layout.photo_preview_activity, R.id.imgPreview, ImageView.class, R.id.btnRetake, Button.class,
            R.id.btnUsePhoto, Button.class },
        { R.layout.video_camera_activity, R.id.surfaceView, SurfaceView.class, R.id.afIndicator, AutoFocusIndicator.class,
            R.id.topBarBack, ImageView.class, R.id.imgFlashMode, ImageView.class, R.id.btnStartRecord, Button.class,
            R.id.btnStopRecord, Button.class, R.id.layoutRecordTime, ViewGroup.class, R.id.recordDot, ImageView.class,
            R.id.txtRecordTime, TextView.class, R.id.txtMaxRecordTime, TextView.class, R.id.layoutMsg, ViewGroup.class,
            R.id.txtMsg, TextView.class, R.id.layoutAllWrapper, ViewGroup.class },
        { R.layout.video_player_activity, R.id.layoutLoading, ViewGroup.class, R.id.videoView, VideoView.class,
            R.id.panel, ViewGroup.class, R.id.seekBar, SeekBar.class, R.id.txtNowPlayTime, TextView.class,
            R.id.txtTotalPlayTime, TextView.class, R.id.btnBack, Button.class, R.id.btnPlay, Button.class,
            R.id.btnPause, Button.class },
        { R.layout.popup_menu, R.id.itemList, ListView.class },
        { R.layout.popup_menu_item, R.id.rowWrapper, LinearLayout.class, R.id.popup_icon, ImageView.class,
            R.id.popup_item, TextView.class, R.id.gapTop, View.class, R.id.gapBottom, View.class },
        { R.layout.safe_manage_activity, R.id.layout_change_login_pwd, ViewGroup.class,
            R.id.layout_change_gesture_lock, ViewGroup.class, R.id.dividerUnderChangeLoginPwd, View.class },
        { R.layout.splash_activity, R.id.imgSplash, ImageView.class, R.id.layoutWelcome, View.class,
            R.id.welcomePager, ViewPager.class, R.id.welcomeIndicator, CirclePageIndicator.class },
        { R.layout.splash_welcome, R.id.imageView, ImageView.class, R.id.btnEnter, Button.class },
        { R.layout.submitted_fragment, R.id.actSort, View.class, R.id.search_list, LoadingListView.class,
            R.id.keyword, EditText.class },
        { R.layout.submitted_list_item, R.id.custName, TextView.class, R.id.applyNum, TextView.class,
            R.id.submitTime, TextView.class },
    };

    /** 加载布局（<merge> 的布局加进 FrameLayout），返回其根视图。 */
    private static View inflate(Context context, int layout) {
        FrameLayout parent = new FrameLayout(context);
        LayoutInflater.from(context).inflate(layout, parent, true);
        return parent.getChildCount() == 1 ? parent.getChildAt(0) : parent;
    }

    @Test
    public void everyLayoutHasTheViewsItsCodeLooksUp() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Page_Main);
        for (Object[] row : LAYOUTS) {
            String name = context.getResources().getResourceEntryName((Integer) row[0]);
            View root = inflate(context, (Integer) row[0]);
            for (int i = 1; i < row.length; i += 2) {
                int id = (Integer) row[i];
                View view = id == 0 ? root : root.findViewById(id);
                String what = name + "/" + (id == 0 ? "root" : context.getResources().getResourceEntryName(id));
                assertNotNull(what, view);
                assertTrue(what + " is " + view.getClass().getName(), ((Class<?>) row[i + 1]).isInstance(view));
            }
        }
        // 采集项的分隔线由代码移到 formRecord 中，须是根的直接子视图
        View item = inflate(context, R.layout.gather_cust_file_item);
        assertSame(item, item.findViewById(R.id.divider).getParent());
    }

    /** 页面主题给 ViewPagerIndicator 的视图提供样式。 */
    @Test
    public void pageThemesStyleTheIndicators() {
        Application app = RuntimeEnvironment.getApplication();
        Context splash = new ContextThemeWrapper(app, R.style.Page_Splash);
        CirclePageIndicator circles = (CirclePageIndicator) inflate(splash, R.layout.splash_activity)
                .findViewById(R.id.welcomeIndicator);
        assertEquals(app.getResources().getColor(R.color.main), circles.getFillColor());

        Context main = new ContextThemeWrapper(app, R.style.Page_Main);
        View page = inflate(main, R.layout.normal_biz_fragment);
        ViewPager pager = (ViewPager) page.findViewById(R.id.tabViewPager);
        pager.setAdapter(new TitledPages());
        ((BadgedTabPageIndicator) page.findViewById(R.id.tabIndicator)).setViewPager(pager);
        TextView title = (TextView) page.findViewById(R.id.tabTitle);
        assertEquals(app.getResources().getDimension(R.dimen.text_size_s2m), title.getTextSize(), 0.01f);

        Context gather = new ContextThemeWrapper(app, R.style.Page_Gather);
        View screen = inflate(gather, R.layout.gather_activity);
        pager = (ViewPager) screen.findViewById(R.id.tabViewPager);
        pager.setAdapter(new TitledPages());
        TabPageIndicator tabs = (TabPageIndicator) screen.findViewById(R.id.tabIndicator);
        tabs.setViewPager(pager);
        TextView tab = (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        assertEquals("客户1", tab.getText().toString());
        assertEquals(app.getResources().getDimension(R.dimen.text_size_s), tab.getTextSize(), 0.01f);
    }

    private static class TitledPages extends PagerAdapter {
        @Override public int getCount() { return 2; }
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        @Override public CharSequence getPageTitle(int position) { return "客户" + (position + 1); }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            View v = new View(container.getContext());
            container.addView(v);
            return v;
        }
        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
