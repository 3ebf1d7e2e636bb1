/*
 * Maps layout resource ids and root-view tags to the binding class for each data-bound layout of
 * this module. A layout id first goes through INTERNAL_LAYOUT_ID_LOOKUP to a local number from 1
 * to 51, and that number picks a switch case. The view's tag then picks among that layout's
 * width-qualified variants, and the matching binding is constructed. getLayoutId runs the other
 * way, from tag to layout id, through InnerLayoutIdLookup, and convertBrIdToString names bindable
 * property ids through InnerBrLookup. All three tables are static, filled once at class load and
 * only read afterwards.
 */
package com.oplus.backuprestore;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.databinding.ActivityCaptureBindingImpl;
import com.oplus.backuprestore.databinding.ActivityCommonQustionBindingImpl;
import com.oplus.backuprestore.databinding.ActivityItemDetailLayoutBindingImpl;
import com.oplus.backuprestore.databinding.ActivityMelsaRenRestBindingImpl;
import com.oplus.backuprestore.databinding.ActivityQuestionnaireActivityBindingImpl;
import com.oplus.backuprestore.databinding.BackupLayoutBindingImpl;
import com.oplus.backuprestore.databinding.BackupRestoreEmptyLayoutBindingImpl;
import com.oplus.backuprestore.databinding.BackupRestoreMainFragmentBindingImpl;
import com.oplus.backuprestore.databinding.CodebookTipLayoutBindingImpl;
import com.oplus.backuprestore.databinding.DetailItemLayoutBindingImpl;
import com.oplus.backuprestore.databinding.ExpandableListChildItemBindingImpl;
import com.oplus.backuprestore.databinding.ExpandableListGroupItemBindingImpl;
import com.oplus.backuprestore.databinding.FragmentDataProgressBindingImpl;
import com.oplus.backuprestore.databinding.FragmentPrepareConnectingBindingImpl;
import com.oplus.backuprestore.databinding.FragmentQrCodeBindingImpl;
import com.oplus.backuprestore.databinding.IncompatibleTipsExportLayoutBindingImpl;
import com.oplus.backuprestore.databinding.IncompatibleTipsQrcodeLayoutBindingImpl;
import com.oplus.backuprestore.databinding.ItemChildMelsaRenReportBindingImpl;
import com.oplus.backuprestore.databinding.ItemCompleteTransferItemBindingImpl;
import com.oplus.backuprestore.databinding.ItemDetailGroupLayoutBindingImpl;
import com.oplus.backuprestore.databinding.ItemHotTipsBindingImpl;
import com.oplus.backuprestore.databinding.ItemParentMelsaRenReportBindingImpl;
import com.oplus.backuprestore.databinding.ItemMelsaRenReportCompatibilityScanBindingImpl;
import com.oplus.backuprestore.databinding.ItemMelsaRenReportDividerBindingImpl;
import com.oplus.backuprestore.databinding.ItemMelsaRenReportGroupTitleBindingImpl;
import com.oplus.backuprestore.databinding.ItemMelsaRenReportSummaryBindingImpl;
import com.oplus.backuprestore.databinding.ItemMelsaRenSuccessGroupTipBindingImpl;
import com.oplus.backuprestore.databinding.ItemProgressListChildLayoutBindingImpl;
import com.oplus.backuprestore.databinding.ItemProgressListGroupLayoutBindingImpl;
import com.oplus.backuprestore.databinding.ItemProgressListToptipsLayoutBindingImpl;
import com.oplus.backuprestore.databinding.LargeHeadTextGroupLayoutBindingImpl;
import com.oplus.backuprestore.databinding.MelsaRenIncompatibleTipsLayoutBindingImpl;
import com.oplus.backuprestore.databinding.MelsaRenMainFragmentBindingImpl;
import com.oplus.backuprestore.databinding.MelsaRenSelectAllLayoutBindingImpl;
import com.oplus.backuprestore.databinding.MelsaRenSelectDetailsLayoutBindingImpl;
import com.oplus.backuprestore.databinding.MelsaRenSelectLayoutBindingImpl;
import com.oplus.backuprestore.databinding.MelsaRenThirdFragmentBindingImpl;
import com.oplus.backuprestore.databinding.PrepareFastTransmissionLayoutBindingImpl;
import com.oplus.backuprestore.databinding.PrepareRestoreItemLayoutBindingImpl;
import com.oplus.backuprestore.databinding.ProgressPopupGroupLayoutBindingImpl;
import com.oplus.backuprestore.databinding.QrcodeLayoutAndroidBindingImpl;
import com.oplus.backuprestore.databinding.QrcodeLayoutAndroidBindingW450dpImpl;
import com.oplus.backuprestore.databinding.QrcodeLayoutAndroidBindingW600dpImpl;
import com.oplus.backuprestore.databinding.QrcodeLayoutAndroidOtherBindingImpl;
import com.oplus.backuprestore.databinding.QrcodeLayoutAndroidOtherBindingW450dpImpl;
import com.oplus.backuprestore.databinding.QrcodeLayoutAndroidOtherBindingW600dpImpl;
import com.oplus.backuprestore.databinding.QrcodeLayoutIphoneBindingImpl;
import com.oplus.backuprestore.databinding.QrcodeLayoutIphoneBindingW450dpImpl;
import com.oplus.backuprestore.databinding.QrcodeLayoutIphoneBindingW600dpImpl;
import com.oplus.backuprestore.databinding.RestoreLayoutBindingImpl;
import com.oplus.backuprestore.databinding.SelectOldPhoneFragmentBindingImpl;
import com.oplus.backuprestore.databinding.ThirdCheckAppDataFargmentBindingImpl;
import com.oplus.backuprestore.databinding.ThirdFragmentContainerBindingImpl;
import com.oplus.backuprestore.databinding.ViewDataProgressTipsBindingImpl;
import com.oplus.backuprestore.databinding.ViewDataProgressTipsBindingSw680dpImpl;
import com.oplus.backuprestore.databinding.ViewDataProgressTipsBindingW600dpImpl;
import com.oplus.backuprestore.databinding.ViewMainPageAnimLayoutBindingImpl;
import com.oplus.backuprestore.databinding.ViewSelectOldPhoneCardBindingImpl;
import com.oplus.backuprestore.databinding.ViewSelectOldPhoneCardBindingSw680dpImpl;
import com.oplus.backuprestore.databinding.ViewSelectOldPhoneCardBindingW450dpImpl;
import com.oplus.backuprestore.databinding.ViewSelectOldPhoneCardBindingW600dpImpl;
import com.oplus.backuprestore.databinding.ViewSoftCandyCardBindingImpl;
import com.realme.backuprestore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Follows the androidx DataBinderMapper contract. A null or 0 result means the layout, tag or id
 * does not belong to this mapper. It throws only when a layout it owns arrives with a missing or
 * unrecognised tag, so a caller can tell "not mine" apart from "mine but malformed".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local ids run from 1 to 51 with no gaps and no repeats. They start at 1 because
     * SparseIntArray.get returns 0 for an absent key, and getDataBinder treats 0 as an unknown
     * layout. A constant of 0 would make its layout unreachable.
     */
    private static final int LAYOUT_ACTIVITYCAPTURE = 1;

    private static final int LAYOUT_ACTIVITYCOMMONQUSTION = 2;

    private static final int LAYOUT_ACTIVITYITEMDETAILLAYOUT = 3;

    private static final int LAYOUT_ACTIVITYPHONECLONEREST = 4;

    private static final int LAYOUT_ACTIVITYQUESTIONNAIREACTIVITY = 5;

    private static final int LAYOUT_BACKUPLAYOUT = 6;

    private static final int LAYOUT_BACKUPRESTOREEMPTYLAYOUT = 7;

    private static final int LAYOUT_BACKUPRESTOREMAINFRAGMENT = 8;

    private static final int LAYOUT_CODEBOOKTIPLAYOUT = 9;

    private static final int LAYOUT_DETAILITEMLAYOUT = 10;

    private static final int LAYOUT_EXPANDABLELISTCHILDITEM = 11;

    private static final int LAYOUT_EXPANDABLELISTGROUPITEM = 12;

    private static final int LAYOUT_FRAGMENTDATAPROGRESS = 13;

    private static final int LAYOUT_FRAGMENTPREPARECONNECTING = 14;

    private static final int LAYOUT_FRAGMENTQRCODE = 15;

    private static final int LAYOUT_INCOMPATIBLETIPSEXPORTLAYOUT = 16;

    private static final int LAYOUT_INCOMPATIBLETIPSQRCODELAYOUT = 17;

    /**
     * Constants 18 and 22 to 27 are named after phone_clone layout resources, but the classes
     * their cases build carry MelsaRen in the name. Trace a case by the layout name, not by the
     * class name.
     */
    private static final int LAYOUT_ITEMCHILDPHONECLONEREPORT = 18;

    private static final int LAYOUT_ITEMCOMPLETETRANSFERITEM = 19;

    private static final int LAYOUT_ITEMDETAILGROUPLAYOUT = 20;

    private static final int LAYOUT_ITEMHOTTIPS = 21;

    private static final int LAYOUT_ITEMPARENTPHONECLONEREPORT = 22;

    private static final int LAYOUT_ITEMPHONECLONEREPORTCOMPATIBILITYSCAN = 23;

    private static final int LAYOUT_ITEMPHONECLONEREPORTDIVIDER = 24;

    private static final int LAYOUT_ITEMPHONECLONEREPORTGROUPTITLE = 25;

    private static final int LAYOUT_ITEMPHONECLONEREPORTSUMMARY = 26;

    private static final int LAYOUT_ITEMPHONECLONESUCCESSGROUPTIP = 27;

    private static final int LAYOUT_ITEMPROGRESSLISTCHILDLAYOUT = 28;

    private static final int LAYOUT_ITEMPROGRESSLISTGROUPLAYOUT = 29;

    private static final int LAYOUT_ITEMPROGRESSLISTTOPTIPSLAYOUT = 30;

    private static final int LAYOUT_LARGEHEADTEXTGROUPLAYOUT = 31;

    /**
     * Constants 32 to 37 pair the same way: phone_clone_* layouts are bound by MelsaRen* classes
     * in the switch below.
     */
    private static final int LAYOUT_PHONECLONEINCOMPATIBLETIPSLAYOUT = 32;

    private static final int LAYOUT_PHONECLONEMAINFRAGMENT = 33;

    private static final int LAYOUT_PHONECLONESELECTALLLAYOUT = 34;

    private static final int LAYOUT_PHONECLONESELECTDETAILSLAYOUT = 35;

    private static final int LAYOUT_PHONECLONESELECTLAYOUT = 36;

    private static final int LAYOUT_PHONECLONETHIRDFRAGMENT = 37;

    private static final int LAYOUT_PREPAREFASTTRANSMISSIONLAYOUT = 38;

    private static final int LAYOUT_PREPARERESTOREITEMLAYOUT = 39;

    private static final int LAYOUT_PROGRESSPOPUPGROUPLAYOUT = 40;

    /**
     * This layout and the next two each have a default file plus w450dp and w600dp files, all
     * behind this one local id. getDataBinder separates them only by the tag string.
     */
    private static final int LAYOUT_QRCODELAYOUTANDROID = 41;

    private static final int LAYOUT_QRCODELAYOUTANDROIDOTHER = 42;

    private static final int LAYOUT_QRCODELAYOUTIPHONE = 43;

    private static final int LAYOUT_RESTORELAYOUT = 44;

    private static final int LAYOUT_SELECTOLDPHONEFRAGMENT = 45;

    private static final int LAYOUT_THIRDCHECKAPPDATAFARGMENT = 46;

    private static final int LAYOUT_THIRDFRAGMENTCONTAINER = 47;

    /**
     * Also multi-variant: a default file plus w600dp and sw680dp files share this id.
     */
    private static final int LAYOUT_VIEWDATAPROGRESSTIPS = 48;

    private static final int LAYOUT_VIEWMAINPAGEANIMLAYOUT = 49;

    /**
     * The only layout here with four files: default, w450dp, w600dp and sw680dp.
     */
    private static final int LAYOUT_VIEWSELECTOLDPHONECARD = 50;

    /**
     * Highest local id. A new layout would take 52, and needs a put in the static block, a case in
     * getDataBinder and its tags in InnerLayoutIdLookup. Without all three it is either
     * unreachable or throws when bound.
     */
    private static final int LAYOUT_VIEWSOFTCANDYCARD = 51;

    /**
     * Keys are R.layout resource ids and values are the local ids above. The capacity of 51 equals
     * the number of layouts, so filling it needs no growth. The array would grow on its own if
     * more were added.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(51);

    static {
        // Runs once when the class initialises, before any getDataBinder call can read the table.
        // The order of puts does not matter, because SparseIntArray keeps its keys sorted by
        // resource id. A repeated key would overwrite the earlier local id. A layout left out here
        // is never bound even if its switch case exists, since the lookup would return 0.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_capture, LAYOUT_ACTIVITYCAPTURE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_common_qustion, LAYOUT_ACTIVITYCOMMONQUSTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_item_detail_layout, LAYOUT_ACTIVITYITEMDETAILLAYOUT);
        // activity_phone_clone_rest maps to 4, and the case for 4 builds
        // ActivityMelsaRenRestBindingImpl.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_phone_clone_rest, LAYOUT_ACTIVITYPHONECLONEREST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_questionnaire_activity, LAYOUT_ACTIVITYQUESTIONNAIREACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_layout, LAYOUT_BACKUPLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_restore_empty_layout, LAYOUT_BACKUPRESTOREEMPTYLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_restore_main_fragment, LAYOUT_BACKUPRESTOREMAINFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.codebook_tip_layout, LAYOUT_CODEBOOKTIPLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.detail_item_layout, LAYOUT_DETAILITEMLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.expandable_list_child_item, LAYOUT_EXPANDABLELISTCHILDITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.expandable_list_group_item, LAYOUT_EXPANDABLELISTGROUPITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_data_progress, LAYOUT_FRAGMENTDATAPROGRESS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_prepare_connecting, LAYOUT_FRAGMENTPREPARECONNECTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_qr_code, LAYOUT_FRAGMENTQRCODE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.incompatible_tips_export_layout, LAYOUT_INCOMPATIBLETIPSEXPORTLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.incompatible_tips_qrcode_layout, LAYOUT_INCOMPATIBLETIPSQRCODELAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_child_phone_clone_report, LAYOUT_ITEMCHILDPHONECLONEREPORT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_complete_transfer_item, LAYOUT_ITEMCOMPLETETRANSFERITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_detail_group_layout, LAYOUT_ITEMDETAILGROUPLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_hot_tips, LAYOUT_ITEMHOTTIPS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_parent_phone_clone_report, LAYOUT_ITEMPARENTPHONECLONEREPORT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_phone_clone_report_compatibility_scan, LAYOUT_ITEMPHONECLONEREPORTCOMPATIBILITYSCAN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_phone_clone_report_divider, LAYOUT_ITEMPHONECLONEREPORTDIVIDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_phone_clone_report_group_title, LAYOUT_ITEMPHONECLONEREPORTGROUPTITLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_phone_clone_report_summary, LAYOUT_ITEMPHONECLONEREPORTSUMMARY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_phone_clone_success_group_tip, LAYOUT_ITEMPHONECLONESUCCESSGROUPTIP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_progress_list_child_layout, LAYOUT_ITEMPROGRESSLISTCHILDLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_progress_list_group_layout, LAYOUT_ITEMPROGRESSLISTGROUPLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_progress_list_toptips_layout, LAYOUT_ITEMPROGRESSLISTTOPTIPSLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.large_head_text_group_layout, LAYOUT_LARGEHEADTEXTGROUPLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.phone_clone_incompatible_tips_layout, LAYOUT_PHONECLONEINCOMPATIBLETIPSLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.phone_clone_main_fragment, LAYOUT_PHONECLONEMAINFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.phone_clone_select_all_layout, LAYOUT_PHONECLONESELECTALLLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.phone_clone_select_details_layout, LAYOUT_PHONECLONESELECTDETAILSLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.phone_clone_select_layout, LAYOUT_PHONECLONESELECTLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.phone_clone_third_fragment, LAYOUT_PHONECLONETHIRDFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prepare_fast_transmission_layout, LAYOUT_PREPAREFASTTRANSMISSIONLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prepare_restore_item_layout, LAYOUT_PREPARERESTOREITEMLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.progress_popup_group_layout, LAYOUT_PROGRESSPOPUPGROUPLAYOUT);
        // Each qualified variant shares its base layout's single R.layout id, because Android
        // picks the qualified file at inflation time. So only one put per layout is needed here,
        // however many variants it has.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.qrcode_layout_android, LAYOUT_QRCODELAYOUTANDROID);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.qrcode_layout_android_other, LAYOUT_QRCODELAYOUTANDROIDOTHER);
        // Like the two android QR layouts, qrcode_layout_iphone has w450dp and w600dp files behind
        // this same id.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.qrcode_layout_iphone, LAYOUT_QRCODELAYOUTIPHONE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_layout, LAYOUT_RESTORELAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_old_phone_fragment, LAYOUT_SELECTOLDPHONEFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.third_check_app_data_fargment, LAYOUT_THIRDCHECKAPPDATAFARGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.third_fragment_container, LAYOUT_THIRDFRAGMENTCONTAINER);
        // This id covers three files; which one was inflated is known only from the view tag.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_data_progress_tips, LAYOUT_VIEWDATAPROGRESSTIPS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_main_page_anim_layout, LAYOUT_VIEWMAINPAGEANIMLAYOUT);
        // One put covers all four view_select_old_phone_card files.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_select_old_phone_card, LAYOUT_VIEWSELECTOLDPHONECARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_soft_candy_card, LAYOUT_VIEWSOFTCANDYCARD);
    }

    /**
     * Builds the binding for a single-root layout. Trace for R.layout.fragment_qr_code: the lookup
     * gives 15, the tag must equal "layout/fragment_qr_code_0", and a new
     * FragmentQrCodeBindingImpl is returned. A layout id not in the table skips everything and
     * returns null without touching view. For a known layout, view must be non-null because getTag
     * is called on it.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // No stored value is negative, so the test below is the same as checking for a nonzero
        // result: any id this module did not register gives 0.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag names the exact layout file that was inflated, including its qualifier
            // folder. It is kept as an Object, so a tag that is not a String can never equal any
            // literal below and ends in IllegalArgumentException.
            final Object tag = view.getTag();
            // A known layout without a tag cannot be matched to a variant. This throws instead of
            // returning null, so the caller sees a failure rather than a silent miss.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case either returns a new binding or throws, so no case falls through to the
            // next. The switch is left only for a local id outside 1 to 51, which the table never
            // produces.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYCAPTURE: {
                    // Putting the literal first in equals keeps the comparison free of a call on
                    // tag. Every expected tag in this file has the form folder/layoutname_0.
                    if ("layout/activity_capture_0".equals(tag)) {
                        return new ActivityCaptureBindingImpl(component, view);
                    }
                    // Reached when the layout id is known but the tag names something else. For
                    // example, "layout/backup_layout_0" arriving with R.layout.activity_capture
                    // lands here, and the message shows the received tag.
                    throw new IllegalArgumentException("The tag for activity_capture is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYCOMMONQUSTION: {
                    // The single-variant cases below all share this shape: one exact tag, one
                    // binding class, otherwise IllegalArgumentException.
                    if ("layout/activity_common_qustion_0".equals(tag)) {
                        return new ActivityCommonQustionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_common_qustion is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYITEMDETAILLAYOUT: {
                    if ("layout/activity_item_detail_layout_0".equals(tag)) {
                        return new ActivityItemDetailLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_item_detail_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYPHONECLONEREST: {
                    if ("layout/activity_phone_clone_rest_0".equals(tag)) {
                        // The tag uses the layout name activity_phone_clone_rest while the class
                        // built is ActivityMelsaRenRestBindingImpl; the match is on the tag alone.
                        return new ActivityMelsaRenRestBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_phone_clone_rest is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYQUESTIONNAIREACTIVITY: {
                    if ("layout/activity_questionnaire_activity_0".equals(tag)) {
                        return new ActivityQuestionnaireActivityBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_questionnaire_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_BACKUPLAYOUT: {
                    if ("layout/backup_layout_0".equals(tag)) {
                        return new BackupLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for backup_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_BACKUPRESTOREEMPTYLAYOUT: {
                    if ("layout/backup_restore_empty_layout_0".equals(tag)) {
                        return new BackupRestoreEmptyLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for backup_restore_empty_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_BACKUPRESTOREMAINFRAGMENT: {
                    if ("layout/backup_restore_main_fragment_0".equals(tag)) {
                        return new BackupRestoreMainFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for backup_restore_main_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_CODEBOOKTIPLAYOUT: {
                    if ("layout/codebook_tip_layout_0".equals(tag)) {
                        return new CodebookTipLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for codebook_tip_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_DETAILITEMLAYOUT: {
                    if ("layout/detail_item_layout_0".equals(tag)) {
                        return new DetailItemLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for detail_item_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_EXPANDABLELISTCHILDITEM: {
                    if ("layout/expandable_list_child_item_0".equals(tag)) {
                        return new ExpandableListChildItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for expandable_list_child_item is invalid. Received: " + tag);
                }
                case  LAYOUT_EXPANDABLELISTGROUPITEM: {
                    if ("layout/expandable_list_group_item_0".equals(tag)) {
                        return new ExpandableListGroupItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for expandable_list_group_item is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTDATAPROGRESS: {
                    if ("layout/fragment_data_progress_0".equals(tag)) {
                        return new FragmentDataProgressBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_data_progress is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPREPARECONNECTING: {
                    if ("layout/fragment_prepare_connecting_0".equals(tag)) {
                        return new FragmentPrepareConnectingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_prepare_connecting is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTQRCODE: {
                    if ("layout/fragment_qr_code_0".equals(tag)) {
                        // Trace: a view inflated from layout/fragment_qr_code.xml carries
                        // "layout/fragment_qr_code_0", so it reaches this return. A
                        // "layout-w600dp/fragment_qr_code_0" tag would throw below, since this
                        // layout has no w600dp binding.
                        return new FragmentQrCodeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_qr_code is invalid. Received: " + tag);
                }
                case  LAYOUT_INCOMPATIBLETIPSEXPORTLAYOUT: {
                    if ("layout/incompatible_tips_export_layout_0".equals(tag)) {
                        return new IncompatibleTipsExportLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for incompatible_tips_export_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_INCOMPATIBLETIPSQRCODELAYOUT: {
                    if ("layout/incompatible_tips_qrcode_layout_0".equals(tag)) {
                        return new IncompatibleTipsQrcodeLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for incompatible_tips_qrcode_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCHILDPHONECLONEREPORT: {
                    if ("layout/item_child_phone_clone_report_0".equals(tag)) {
                        // Report item layouts from here through local id 27 bind to MelsaRen-named
                        // classes while matching phone_clone tags.
                        return new ItemChildMelsaRenReportBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_child_phone_clone_report is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCOMPLETETRANSFERITEM: {
                    if ("layout/item_complete_transfer_item_0".equals(tag)) {
                        return new ItemCompleteTransferItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_complete_transfer_item is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMDETAILGROUPLAYOUT: {
                    if ("layout/item_detail_group_layout_0".equals(tag)) {
                        return new ItemDetailGroupLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_detail_group_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMHOTTIPS: {
                    if ("layout/item_hot_tips_0".equals(tag)) {
                        return new ItemHotTipsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_hot_tips is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMPARENTPHONECLONEREPORT: {
                    if ("layout/item_parent_phone_clone_report_0".equals(tag)) {
                        return new ItemParentMelsaRenReportBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_parent_phone_clone_report is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMPHONECLONEREPORTCOMPATIBILITYSCAN: {
                    if ("layout/item_phone_clone_report_compatibility_scan_0".equals(tag)) {
                        return new ItemMelsaRenReportCompatibilityScanBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_phone_clone_report_compatibility_scan is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMPHONECLONEREPORTDIVIDER: {
                    if ("layout/item_phone_clone_report_divider_0".equals(tag)) {
                        return new ItemMelsaRenReportDividerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_phone_clone_report_divider is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMPHONECLONEREPORTGROUPTITLE: {
                    if ("layout/item_phone_clone_report_group_title_0".equals(tag)) {
                        return new ItemMelsaRenReportGroupTitleBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_phone_clone_report_group_title is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMPHONECLONEREPORTSUMMARY: {
                    if ("layout/item_phone_clone_report_summary_0".equals(tag)) {
                        return new ItemMelsaRenReportSummaryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_phone_clone_report_summary is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMPHONECLONESUCCESSGROUPTIP: {
                    if ("layout/item_phone_clone_success_group_tip_0".equals(tag)) {
                        return new ItemMelsaRenSuccessGroupTipBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_phone_clone_success_group_tip is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMPROGRESSLISTCHILDLAYOUT: {
                    if ("layout/item_progress_list_child_layout_0".equals(tag)) {
                        return new ItemProgressListChildLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_progress_list_child_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMPROGRESSLISTGROUPLAYOUT: {
                    if ("layout/item_progress_list_group_layout_0".equals(tag)) {
                        return new ItemProgressListGroupLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_progress_list_group_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMPROGRESSLISTTOPTIPSLAYOUT: {
                    if ("layout/item_progress_list_toptips_layout_0".equals(tag)) {
                        return new ItemProgressListToptipsLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_progress_list_toptips_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_LARGEHEADTEXTGROUPLAYOUT: {
                    if ("layout/large_head_text_group_layout_0".equals(tag)) {
                        return new LargeHeadTextGroupLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for large_head_text_group_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_PHONECLONEINCOMPATIBLETIPSLAYOUT: {
                    if ("layout/phone_clone_incompatible_tips_layout_0".equals(tag)) {
                        // Local ids 32 to 37 repeat the pattern: a phone_clone_* tag selects a
                        // MelsaRen* binding.
                        return new MelsaRenIncompatibleTipsLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for phone_clone_incompatible_tips_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_PHONECLONEMAINFRAGMENT: {
                    if ("layout/phone_clone_main_fragment_0".equals(tag)) {
                        return new MelsaRenMainFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for phone_clone_main_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_PHONECLONESELECTALLLAYOUT: {
                    if ("layout/phone_clone_select_all_layout_0".equals(tag)) {
                        return new MelsaRenSelectAllLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for phone_clone_select_all_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_PHONECLONESELECTDETAILSLAYOUT: {
                    if ("layout/phone_clone_select_details_layout_0".equals(tag)) {
                        return new MelsaRenSelectDetailsLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for phone_clone_select_details_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_PHONECLONESELECTLAYOUT: {
                    if ("layout/phone_clone_select_layout_0".equals(tag)) {
                        return new MelsaRenSelectLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for phone_clone_select_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_PHONECLONETHIRDFRAGMENT: {
                    if ("layout/phone_clone_third_fragment_0".equals(tag)) {
                        return new MelsaRenThirdFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for phone_clone_third_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_PREPAREFASTTRANSMISSIONLAYOUT: {
                    if ("layout/prepare_fast_transmission_layout_0".equals(tag)) {
                        return new PrepareFastTransmissionLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for prepare_fast_transmission_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_PREPARERESTOREITEMLAYOUT: {
                    if ("layout/prepare_restore_item_layout_0".equals(tag)) {
                        return new PrepareRestoreItemLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for prepare_restore_item_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_PROGRESSPOPUPGROUPLAYOUT: {
                    if ("layout/progress_popup_group_layout_0".equals(tag)) {
                        return new ProgressPopupGroupLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for progress_popup_group_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_QRCODELAYOUTANDROID: {
                    // Three variants of qrcode_layout_android: the w450dp tag gives the W450dp
                    // binding, the w600dp tag the W600dp binding, and the plain "layout/" tag the
                    // default binding. Tags are exact strings, so at most one test can match, and
                    // the order of these checks does not change the result.
                    if ("layout-w450dp/qrcode_layout_android_0".equals(tag)) {
                        return new QrcodeLayoutAndroidBindingW450dpImpl(component, view);
                    }
                    if ("layout-w600dp/qrcode_layout_android_0".equals(tag)) {
                        return new QrcodeLayoutAndroidBindingW600dpImpl(component, view);
                    }
                    // The default file is tested last here but first in the next two cases; either
                    // order works for the reason above.
                    if ("layout/qrcode_layout_android_0".equals(tag)) {
                        return new QrcodeLayoutAndroidBindingImpl(component, view);
                    }
                    // Any other qualifier, such as "layout-sw680dp/qrcode_layout_android_0", has
                    // no binding for this layout and lands here.
                    throw new IllegalArgumentException("The tag for qrcode_layout_android is invalid. Received: " + tag);
                }
                case  LAYOUT_QRCODELAYOUTANDROIDOTHER: {
                    // Same three-way split as qrcode_layout_android, with the default tag tested
                    // first. Each tag string leads to its own class.
                    if ("layout/qrcode_layout_android_other_0".equals(tag)) {
                        return new QrcodeLayoutAndroidOtherBindingImpl(component, view);
                    }
                    if ("layout-w450dp/qrcode_layout_android_other_0".equals(tag)) {
                        return new QrcodeLayoutAndroidOtherBindingW450dpImpl(component, view);
                    }
                    if ("layout-w600dp/qrcode_layout_android_other_0".equals(tag)) {
                        return new QrcodeLayoutAndroidOtherBindingW600dpImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for qrcode_layout_android_other is invalid. Received: " + tag);
                }
                case  LAYOUT_QRCODELAYOUTIPHONE: {
                    // Three files for the iPhone QR layout, split by the same w450dp and w600dp
                    // qualifiers as the two android QR layouts.
                    if ("layout/qrcode_layout_iphone_0".equals(tag)) {
                        return new QrcodeLayoutIphoneBindingImpl(component, view);
                    }
                    if ("layout-w450dp/qrcode_layout_iphone_0".equals(tag)) {
                        return new QrcodeLayoutIphoneBindingW450dpImpl(component, view);
                    }
                    if ("layout-w600dp/qrcode_layout_iphone_0".equals(tag)) {
                        return new QrcodeLayoutIphoneBindingW600dpImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for qrcode_layout_iphone is invalid. Received: " + tag);
                }
                case  LAYOUT_RESTORELAYOUT: {
                    if ("layout/restore_layout_0".equals(tag)) {
                        return new RestoreLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for restore_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_SELECTOLDPHONEFRAGMENT: {
                    if ("layout/select_old_phone_fragment_0".equals(tag)) {
                        return new SelectOldPhoneFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for select_old_phone_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_THIRDCHECKAPPDATAFARGMENT: {
                    if ("layout/third_check_app_data_fargment_0".equals(tag)) {
                        return new ThirdCheckAppDataFargmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for third_check_app_data_fargment is invalid. Received: " + tag);
                }
                case  LAYOUT_THIRDFRAGMENTCONTAINER: {
                    if ("layout/third_fragment_container_0".equals(tag)) {
                        return new ThirdFragmentContainerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for third_fragment_container is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWDATAPROGRESSTIPS: {
                    // view_data_progress_tips pairs w600dp and sw680dp files with its default. The
                    // tag records whichever file the system chose at inflation, and only that
                    // file's class is built, even on a screen that would satisfy both qualifiers.
                    if ("layout-w600dp/view_data_progress_tips_0".equals(tag)) {
                        return new ViewDataProgressTipsBindingW600dpImpl(component, view);
                    }
                    if ("layout-sw680dp/view_data_progress_tips_0".equals(tag)) {
                        return new ViewDataProgressTipsBindingSw680dpImpl(component, view);
                    }
                    // The plain default tag is checked after the qualified ones; since the strings
                    // differ, that order has no effect on which class is chosen.
                    if ("layout/view_data_progress_tips_0".equals(tag)) {
                        return new ViewDataProgressTipsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_data_progress_tips is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWMAINPAGEANIMLAYOUT: {
                    if ("layout/view_main_page_anim_layout_0".equals(tag)) {
                        return new ViewMainPageAnimLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_main_page_anim_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWSELECTOLDPHONECARD: {
                    // Four tags for one layout, each with its own binding class, matching the four
                    // keys for this layout in InnerLayoutIdLookup.
                    if ("layout/view_select_old_phone_card_0".equals(tag)) {
                        return new ViewSelectOldPhoneCardBindingImpl(component, view);
                    }
                    if ("layout-w450dp/view_select_old_phone_card_0".equals(tag)) {
                        return new ViewSelectOldPhoneCardBindingW450dpImpl(component, view);
                    }
                    if ("layout-w600dp/view_select_old_phone_card_0".equals(tag)) {
                        return new ViewSelectOldPhoneCardBindingW600dpImpl(component, view);
                    }
                    // The Sw680dp binding is built only when the tag names the layout-sw680dp
                    // folder. A tag from a w-qualified folder matches one of the earlier tests
                    // instead.
                    if ("layout-sw680dp/view_select_old_phone_card_0".equals(tag)) {
                        return new ViewSelectOldPhoneCardBindingSw680dpImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_select_old_phone_card is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWSOFTCANDYCARD: {
                    // Local id 51 is the final case. A new layout needs its own case after this
                    // one, or its lookup hits the switch with no match and returns null.
                    if ("layout/view_soft_candy_card_0".equals(tag)) {
                        return new ViewSoftCandyCardBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_soft_candy_card is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP; null tells the
        // caller this mapper does not own the layout.
        return null;
    }

    /**
     * Overload for layouts bound across several root views, with the tag read from the first view.
     * A null or empty array returns null before any lookup. For a known layout a null tag on
     * views[0] still throws. The switch has no cases, so every other path returns null, and no
     * layout of this module gets a binding through this method.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Checked first so that views[0] is never read from an empty array, which would throw
        // ArrayIndexOutOfBoundsException.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first root's tag is consulted. views[0] itself must be non-null, because
            // getTag is called on it.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // With no cases, control always leaves the switch and reaches the null below.
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    /**
     * Reverse of the tag check in getDataBinder. It turns a tag such as
     * "layout-w600dp/view_select_old_phone_card_0" into R.layout.view_select_old_phone_card. All
     * variant tags of one layout give the same resource id, so the qualifier is lost. It returns 0
     * for a null tag or any tag not in the table.
     */
    @Override
    public int getLayoutId(String tag) {
        // A null tag yields 0, the same value an unknown tag produces below.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // Unboxing happens only when the map held the key, so a miss yields 0 rather than a
        // NullPointerException from unboxing null.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Names a bindable property id using InnerBrLookup: 0 gives "_all" and 3 gives "itemData". An
     * id outside 0 to 5 is absent from the SparseArray, and null is returned as-is.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * Returns seven further mappers, one from the androidx baseAdapters library and six from other
     * modules, so their layouts and property ids can be resolved as well. Each call creates a new
     * list holding new mapper instances; nothing is cached between calls.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The initial capacity of 7 equals the number of add calls that follow.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.coloros.backup.mtp.DataBinderMapperImpl());
        result.add(new com.oplus.backuprestore.api.base.DataBinderMapperImpl());
        result.add(new com.oplus.backuprestore.brand.base.DataBinderMapperImpl());
        result.add(new com.oplus.backuprestore.common.DataBinderMapperImpl());
        result.add(new com.oplus.backuprestore.statistics.DataBinderMapperImpl());
        result.add(new com.aldenex.transfersdk.DataBinderMapperImpl());
        return result;
    }

    /**
     * Table from bindable property ids to their names for convertBrIdToString. It holds ids 0 to
     * 5, with the names in ascending order by id.
     */
    public static class InnerBrLookup {
        /**
         * Capacity 6 equals the number of entries. SparseArray.get returns null for any other key.
         */
        public static final SparseArray<String> sKeys = new SparseArray<String>(6);

        static {
            // Id 0 is "_all", the data binding name for a change to every property at once; the
            // named properties start at 1.
            sKeys.put(0, "_all");
            sKeys.put(1, "editMode");
            sKeys.put(2, "item");
            sKeys.put(3, "itemData");
            sKeys.put(4, "needPlayAnimationList");
            sKeys.put(5, "title");
        }
    }

    /**
     * Tag-to-resource-id table for getLayoutId. It holds 62 entries for 51 layouts. The three QR
     * layouts and view_data_progress_tips add two qualified tags each, and
     * view_select_old_phone_card adds three: 51 + 4 × 2 + 3 = 62, which is also the capacity given
     * below.
     */
    public static class InnerLayoutIdLookup {
        /**
         * Keys must be the exact tag strings that getDataBinder compares against. A tag listed
         * here but missing from a switch case would resolve to a layout id yet throw when bound.
         */
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(62);

        static {
            // Default tags use the plain "layout/" folder and end in _0. Every key in this block
            // is distinct, so no put overwrites an earlier one.
            sKeys.put("layout/activity_capture_0", R.layout.activity_capture);
            sKeys.put("layout/activity_common_qustion_0", R.layout.activity_common_qustion);
            sKeys.put("layout/activity_item_detail_layout_0", R.layout.activity_item_detail_layout);
            sKeys.put("layout/activity_phone_clone_rest_0", R.layout.activity_phone_clone_rest);
            sKeys.put("layout/activity_questionnaire_activity_0", R.layout.activity_questionnaire_activity);
            sKeys.put("layout/backup_layout_0", R.layout.backup_layout);
            sKeys.put("layout/backup_restore_empty_layout_0", R.layout.backup_restore_empty_layout);
            sKeys.put("layout/backup_restore_main_fragment_0", R.layout.backup_restore_main_fragment);
            sKeys.put("layout/codebook_tip_layout_0", R.layout.codebook_tip_layout);
            sKeys.put("layout/detail_item_layout_0", R.layout.detail_item_layout);
            sKeys.put("layout/expandable_list_child_item_0", R.layout.expandable_list_child_item);
            sKeys.put("layout/expandable_list_group_item_0", R.layout.expandable_list_group_item);
            sKeys.put("layout/fragment_data_progress_0", R.layout.fragment_data_progress);
            sKeys.put("layout/fragment_prepare_connecting_0", R.layout.fragment_prepare_connecting);
            sKeys.put("layout/fragment_qr_code_0", R.layout.fragment_qr_code);
            sKeys.put("layout/incompatible_tips_export_layout_0", R.layout.incompatible_tips_export_layout);
            sKeys.put("layout/incompatible_tips_qrcode_layout_0", R.layout.incompatible_tips_qrcode_layout);
            sKeys.put("layout/item_child_phone_clone_report_0", R.layout.item_child_phone_clone_report);
            sKeys.put("layout/item_complete_transfer_item_0", R.layout.item_complete_transfer_item);
            sKeys.put("layout/item_detail_group_layout_0", R.layout.item_detail_group_layout);
            sKeys.put("layout/item_hot_tips_0", R.layout.item_hot_tips);
            sKeys.put("layout/item_parent_phone_clone_report_0", R.layout.item_parent_phone_clone_report);
            sKeys.put("layout/item_phone_clone_report_compatibility_scan_0", R.layout.item_phone_clone_report_compatibility_scan);
            sKeys.put("layout/item_phone_clone_report_divider_0", R.layout.item_phone_clone_report_divider);
            sKeys.put("layout/item_phone_clone_report_group_title_0", R.layout.item_phone_clone_report_group_title);
            sKeys.put("layout/item_phone_clone_report_summary_0", R.layout.item_phone_clone_report_summary);
            sKeys.put("layout/item_phone_clone_success_group_tip_0", R.layout.item_phone_clone_success_group_tip);
            sKeys.put("layout/item_progress_list_child_layout_0", R.layout.item_progress_list_child_layout);
            sKeys.put("layout/item_progress_list_group_layout_0", R.layout.item_progress_list_group_layout);
            sKeys.put("layout/item_progress_list_toptips_layout_0", R.layout.item_progress_list_toptips_layout);
            sKeys.put("layout/large_head_text_group_layout_0", R.layout.large_head_text_group_layout);
            sKeys.put("layout/phone_clone_incompatible_tips_layout_0", R.layout.phone_clone_incompatible_tips_layout);
            sKeys.put("layout/phone_clone_main_fragment_0", R.layout.phone_clone_main_fragment);
            sKeys.put("layout/phone_clone_select_all_layout_0", R.layout.phone_clone_select_all_layout);
            sKeys.put("layout/phone_clone_select_details_layout_0", R.layout.phone_clone_select_details_layout);
            sKeys.put("layout/phone_clone_select_layout_0", R.layout.phone_clone_select_layout);
            sKeys.put("layout/phone_clone_third_fragment_0", R.layout.phone_clone_third_fragment);
            sKeys.put("layout/prepare_fast_transmission_layout_0", R.layout.prepare_fast_transmission_layout);
            sKeys.put("layout/prepare_restore_item_layout_0", R.layout.prepare_restore_item_layout);
            sKeys.put("layout/progress_popup_group_layout_0", R.layout.progress_popup_group_layout);
            // Three tags map to one resource id here, so getLayoutId cannot tell from its result
            // which of the three files a tag came from.
            sKeys.put("layout-w450dp/qrcode_layout_android_0", R.layout.qrcode_layout_android);
            sKeys.put("layout-w600dp/qrcode_layout_android_0", R.layout.qrcode_layout_android);
            sKeys.put("layout/qrcode_layout_android_0", R.layout.qrcode_layout_android);
            sKeys.put("layout/qrcode_layout_android_other_0", R.layout.qrcode_layout_android_other);
            sKeys.put("layout-w450dp/qrcode_layout_android_other_0", R.layout.qrcode_layout_android_other);
            sKeys.put("layout-w600dp/qrcode_layout_android_other_0", R.layout.qrcode_layout_android_other);
            sKeys.put("layout/qrcode_layout_iphone_0", R.layout.qrcode_layout_iphone);
            sKeys.put("layout-w450dp/qrcode_layout_iphone_0", R.layout.qrcode_layout_iphone);
            sKeys.put("layout-w600dp/qrcode_layout_iphone_0", R.layout.qrcode_layout_iphone);
            sKeys.put("layout/restore_layout_0", R.layout.restore_layout);
            sKeys.put("layout/select_old_phone_fragment_0", R.layout.select_old_phone_fragment);
            sKeys.put("layout/third_check_app_data_fargment_0", R.layout.third_check_app_data_fargment);
            sKeys.put("layout/third_fragment_container_0", R.layout.third_fragment_container);
            // The w600dp and sw680dp tags and the default tag all resolve to
            // R.layout.view_data_progress_tips.
            sKeys.put("layout-w600dp/view_data_progress_tips_0", R.layout.view_data_progress_tips);
            sKeys.put("layout-sw680dp/view_data_progress_tips_0", R.layout.view_data_progress_tips);
            sKeys.put("layout/view_data_progress_tips_0", R.layout.view_data_progress_tips);
            sKeys.put("layout/view_main_page_anim_layout_0", R.layout.view_main_page_anim_layout);
            // Four keys for one layout, matching the four tests in its getDataBinder case.
            sKeys.put("layout/view_select_old_phone_card_0", R.layout.view_select_old_phone_card);
            sKeys.put("layout-w450dp/view_select_old_phone_card_0", R.layout.view_select_old_phone_card);
            sKeys.put("layout-w600dp/view_select_old_phone_card_0", R.layout.view_select_old_phone_card);
            sKeys.put("layout-sw680dp/view_select_old_phone_card_0", R.layout.view_select_old_phone_card);
            // Last entry. A new layout's tags, including any qualified variants, belong in this
            // block as well as in the getDataBinder switch.
            sKeys.put("layout/view_soft_candy_card_0", R.layout.view_soft_candy_card);
        }
    }
}
