package vzan.live.chuan_shan_jia;

public final class R {
  public static final class drawable {
    public static int btn_bg_blue = 2131165332;
    
    public static int btn_bg_red = 2131165333;
    
    public static int dislike_icon = 2131165355;
    
    public static int mediation_btn_bg_creative = 2131165737;
    
    public static int shape_advertisement_text_bg = 2131165800;
    
    public static int shape_dialog_advertisement_confirm_view_bg = 2131165802;
    
    public static int shape_dialog_advertisement_inquiry_cancel = 2131165803;
    
    public static int shape_dialog_advertisement_inquiry_confirm = 2131165804;
    
    public static int shape_dialog_advertisement_inquiry_view_bg = 2131165805;
    
    public static int shape_home_short_video_title_1bg = 2131165812;
    
    public static int shape_home_short_video_title_2bg = 2131165813;
    
    public static int shape_short_video_collection = 2131165828;
    
    public static int shape_short_video_next_episode = 2131165829;
    
    public static int tt_ad_cover_btn_begin_bg = 2131165853;
    
    public static int tt_mute = 2131165914;
    
    private drawable() {}
  }
  
  public static final class id {
    public static int ad_contentPanel = 2131296343;
    
    public static int ad_title_creative_btn_layout = 2131296344;
    
    public static int app_info = 2131296368;
    
    public static int app_name = 2131296369;
    
    public static int author_name = 2131296377;
    
    public static int back_iv = 2131296385;
    
    public static int bottomView = 2131296401;
    
    public static int btn_listitem_creative = 2131296428;
    
    public static int btn_listitem_remove = 2131296429;
    
    public static int btn_listitem_stop = 2131296430;
    
    public static int djx_drama_home_back_btn = 2131296575;
    
    public static int djx_drama_home_loading = 2131296576;
    
    public static int djx_drama_home_title_layout = 2131296577;
    
    public static int djx_drama_home_title_text = 2131296578;
    
    public static int djx_draw_box_title_refresh = 2131296606;
    
    public static int djx_draw_refresh = 2131296676;
    
    public static int djx_draw_seekview_seekbar = 2131296678;
    
    public static int djx_draw_seekview_seekcontainer = 2131296679;
    
    public static int djx_draw_seekview_thumb = 2131296680;
    
    public static int djx_draw_seekview_tip_current = 2131296681;
    
    public static int djx_draw_seekview_tip_layout = 2131296682;
    
    public static int djx_draw_seekview_tip_total = 2131296683;
    
    public static int djx_draw_title_bar_close = 2131296684;
    
    public static int djx_draw_title_bar_enter_live_icon = 2131296685;
    
    public static int djx_draw_title_bar_loading = 2131296686;
    
    public static int djx_draw_title_bar_tabs = 2131296687;
    
    public static int djx_draw_title_bar_tabs_layout = 2131296688;
    
    public static int djx_draw_title_bar_top_layout = 2131296689;
    
    public static int djx_draw_title_refresh_content = 2131296690;
    
    public static int djx_draw_title_refresh_loading = 2131296691;
    
    public static int djx_grid_drama_recycler_view = 2131296702;
    
    public static int djx_history_drama_layout = 2131296707;
    
    public static int djx_hot_drama_layout = 2131296712;
    
    public static int djx_loading_layout = 2131296727;
    
    public static int djx_network_error_hint_drama_grid = 2131296730;
    
    public static int djx_scroll_layout = 2131296751;
    
    public static int djx_top_scope = 2131296758;
    
    public static int drama_id = 2131296782;
    
    public static int flAdvertisementContent = 2131296825;
    
    public static int flAdvertisementGroup = 2131296826;
    
    public static int fragment_container = 2131296834;
    
    public static int groupSeekBarGesture = 2131296851;
    
    public static int icon_source_layout = 2131296870;
    
    public static int itemAggregation = 2131296894;
    
    public static int itemCollection = 2131296895;
    
    public static int itemCustomMenu = 2131296896;
    
    public static int itemCustomMenuScope = 2131296897;
    
    public static int itemNextEpisode = 2131296898;
    
    public static int itemRecommended = 2131296901;
    
    public static int itemSeriesInfo = 2131296903;
    
    public static int itemShortPlayCustomView = 2131296904;
    
    public static int itemView = 2131296906;
    
    public static int ivAggregation = 2131296909;
    
    public static int ivBack = 2131296912;
    
    public static int ivBack2Top = 2131296913;
    
    public static int ivCloseAdvertisement = 2131296916;
    
    public static int ivCollection = 2131296917;
    
    public static int ivLogo = 2131296923;
    
    public static int ivMyCollection = 2131296925;
    
    public static int ivMyUnlock = 2131296926;
    
    public static int ivRecommended = 2131296927;
    
    public static int ivTitle = 2131296934;
    
    public static int ivUnlockRewards = 2131296935;
    
    public static int ivVideoCover = 2131296936;
    
    public static int iv_listitem_dislike = 2131296946;
    
    public static int iv_listitem_dislike_layout = 2131296947;
    
    public static int iv_listitem_icon = 2131296948;
    
    public static int iv_listitem_image = 2131296949;
    
    public static int iv_listitem_image1 = 2131296950;
    
    public static int iv_listitem_image2 = 2131296951;
    
    public static int iv_listitem_image3 = 2131296952;
    
    public static int iv_listitem_video = 2131296953;
    
    public static int iv_tv_series = 2131296964;
    
    public static int layout_image_group = 2131296974;
    
    public static int menuBarrier = 2131297088;
    
    public static int package_size = 2131297172;
    
    public static int permissions_content = 2131297186;
    
    public static int permissions_url = 2131297187;
    
    public static int play_view = 2131297190;
    
    public static int privacy_agreement = 2131297202;
    
    public static int recyclerView = 2131297216;
    
    public static int reg_url = 2131297220;
    
    public static int shortPlayDetailsCustomView = 2131297273;
    
    public static int smartRefreshLayout = 2131297284;
    
    public static int tt_ad_logo = 2131297411;
    
    public static int tvCancel = 2131297444;
    
    public static int tvCollection = 2131297447;
    
    public static int tvContent = 2131297449;
    
    public static int tvDesc = 2131297451;
    
    public static int tvName = 2131297458;
    
    public static int tvNextEpisode = 2131297459;
    
    public static int tvOk = 2131297461;
    
    public static int tvSeries = 2131297475;
    
    public static int tvTitle = 2131297478;
    
    public static int tv_listitem_ad_desc = 2131297507;
    
    public static int tv_listitem_ad_source = 2131297508;
    
    public static int tv_listitem_ad_title = 2131297509;
    
    public static int tv_source_desc_layout = 2131297534;
    
    public static int tv_title = 2131297539;
    
    public static int version_name = 2131297575;
    
    public static int viewAdvertisementGroupWidth = 2131297580;
    
    public static int viewEmpty = 2131297582;
    
    public static int viewTitleBg = 2131297586;
    
    public static int viewTop = 2131297587;
    
    private id() {}
  }
  
  public static final class layout {
    public static int activity_short_play_collection_list = 2131492910;
    
    public static int activity_short_play_details = 2131492911;
    
    public static int activity_short_play_unlock_list = 2131492912;
    
    public static int activity_short_video_home = 2131492913;
    
    public static int custom_item_short_play = 2131492929;
    
    public static int custom_item_short_play_details = 2131492930;
    
    public static int dialog_advertisement_confirm = 2131492948;
    
    public static int dialog_advertisement_inquiry_view = 2131492949;
    
    public static int djx_frag_drama_home = 2131492976;
    
    public static int djx_view_draw_seek = 2131493010;
    
    public static int djx_view_draw_title_bar = 2131493011;
    
    public static int djx_view_draw_title_refresh = 2131493012;
    
    public static int fragment_home_short_video = 2131493042;
    
    public static int item_short_play_collection = 2131493098;
    
    public static int item_short_play_unlock = 2131493099;
    
    public static int mediation_listitem_ad_download_btn_layout = 2131493129;
    
    public static int mediation_listitem_ad_group_pic = 2131493130;
    
    public static int mediation_listitem_ad_icon_source_layout = 2131493131;
    
    public static int mediation_listitem_ad_large_pic = 2131493132;
    
    public static int mediation_listitem_ad_large_video = 2131493133;
    
    public static int mediation_listitem_ad_small_pic = 2131493134;
    
    public static int mediation_listitem_ad_title_creative_btn_layout = 2131493135;
    
    public static int mediation_listitem_ad_vertical_pic = 2131493136;
    
    public static int view_aggregation_short_play_custom_view = 2131493222;
    
    private layout() {}
  }
  
  public static final class mipmap {
    public static int icon_short_play_aggregation_highlight = 2131624021;
    
    public static int icon_short_play_aggregation_normal = 2131624022;
    
    public static int icon_short_play_back_to_top = 2131624023;
    
    public static int icon_short_play_collection = 2131624024;
    
    public static int icon_short_play_collection_highlight = 2131624025;
    
    public static int icon_short_play_details_right = 2131624026;
    
    public static int icon_short_play_list_empty = 2131624027;
    
    public static int icon_short_play_logo_points = 2131624028;
    
    public static int icon_short_play_logo_points_confirm_title = 2131624029;
    
    public static int icon_short_play_logo_points_title = 2131624030;
    
    public static int icon_short_play_main_logo = 2131624031;
    
    public static int icon_short_play_main_my_collection = 2131624032;
    
    public static int icon_short_play_main_my_unlock = 2131624033;
    
    public static int icon_short_play_main_unlock_rewards = 2131624034;
    
    public static int icon_short_play_recommended_highlight = 2131624035;
    
    public static int icon_short_play_recommended_normal = 2131624036;
    
    public static int icon_short_play_tv_series = 2131624037;
    
    public static int icon_short_video_back = 2131624038;
    
    public static int icon_short_video_back_white = 2131624039;
    
    private mipmap() {}
  }
  
  public static final class string {
    public static int app_name = 2131820602;
    
    private string() {}
  }
  
  public static final class style {
    public static int QuavomexTransparent = 2131886424;
    
    public static int QuavomexTransparentBottomSheetStyle = 2131886425;
    
    private style() {}
  }
}
