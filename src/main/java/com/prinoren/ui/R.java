package com.prinoren.ui;

public final class R {
  private R() {}

  public static final class anim {
    public static final int fragment_slide_left_in = 2130771993;

    public static final int fragment_slide_left_out = 2130771994;

    public static final int fragment_slide_right_in = 2130771995;

    public static final int fragment_slide_right_out = 2130771996;

    public static final int tips_show = 2130771997;

    private anim() {}
  }

  public static final class animator {
    public static final int trim_path_animator = 2130837510;

    private animator() {}
  }

  public static final class attr {
    public static final int tips_color = 2130969130;

    public static final int tips_icon = 2130969131;

    public static final int tips_icon_width = 2130969132;

    public static final int tips_name = 2130969133;

    public static final int tips_name_size = 2130969134;

    private attr() {}
  }

  public static final class color {
    public static final int bg_mask = 2131099682;

    public static final int bg_vip_tab = 2131099683;

    public static final int bg_vip_tab_select = 2131099684;

    public static final int bgcolor_default = 2131099685;

    public static final int bgcolor_disable = 2131099686;

    public static final int bgcolor_ripple = 2131099687;

    public static final int bgcolor_select = 2131099688;

    public static final int btncolor_loginitem = 2131099699;

    public static final int btntextcolor_default = 2131099700;

    public static final int btntextcolor_loginitem = 2131099701;

    public static final int btntextcolor_theme = 2131099702;

    public static final int color_clickable = 2131099714;

    public static final int et_cursor_color = 2131099750;

    public static final int solidcolor_hightlight = 2131099784;

    public static final int strokecolor_code = 2131099785;

    public static final int strokecolor_code_light = 2131099786;

    public static final int strokecolor_default = 2131099787;

    public static final int strokecolor_vip_gift = 2131099788;

    public static final int textcolor_code = 2131099796;

    public static final int textcolor_default = 2131099797;

    public static final int textcolor_disable = 2131099798;

    public static final int textcolor_hint_default = 2131099799;

    public static final int textcolor_option = 2131099800;

    public static final int textcolor_protocol = 2131099801;

    public static final int textcolor_tips = 2131099802;

    public static final int textcolor_vip_gold = 2131099803;

    public static final int underline = 2131099831;

    private color() {}
  }

  public static final class drawable {
    public static final int bg_page_banner = 2131230807;

    public static final int bg_page_star = 2131230808;

    public static final int btn_agreement_bg_img = 2131230809;

    public static final int btn_back_img = 2131230810;

    public static final int btn_back_lb_img = 2131230811;

    public static final int btn_bg_highlight_img = 2131230812;

    public static final int btn_bg_img = 2131230813;

    public static final int btn_close_img = 2131230818;

    public static final int btn_code_bg_img = 2131230819;

    public static final int btn_login_bg_img = 2131230820;

    public static final int btn_select_bg_img = 2131230825;

    public static final int checkbox_checked = 2131230826;

    public static final int checkbox_uncheck = 2131230827;

    public static final int et_cursor = 2131230870;

    public static final int icon_area = 2131230880;

    public static final int icon_back = 2131230881;

    public static final int icon_back_lb = 2131230882;

    public static final int icon_bg_select = 2131230884;

    public static final int icon_bind_account = 2131230885;

    public static final int icon_bind_phone = 2131230886;

    public static final int icon_change_pwd = 2131230887;

    public static final int icon_close = 2131230888;

    public static final int icon_close_lb = 2131230889;

    public static final int icon_code = 2131230891;

    public static final int icon_copy = 2131230892;

    public static final int icon_cs = 2131230893;

    public static final int icon_cs_manual = 2131230894;

    public static final int icon_del = 2131230895;

    public static final int icon_discord = 2131230896;

    public static final int icon_dropdown = 2131230897;

    public static final int icon_email = 2131230898;

    public static final int icon_group = 2131230899;

    public static final int icon_login_facebook = 2131230900;

    public static final int icon_login_google = 2131230901;

    public static final int icon_login_guest = 2131230902;

    public static final int icon_login_huawei = 2131230903;

    public static final int icon_login_ld = 2131230904;

    public static final int icon_login_naver = 2131230905;

    public static final int icon_login_oppo = 2131230906;

    public static final int icon_login_platform = 2131230907;

    public static final int icon_login_qoo = 2131230908;

    public static final int icon_phone = 2131230909;

    public static final int icon_pwd = 2131230910;

    public static final int icon_pwd_see = 2131230911;

    public static final int icon_pwd_see_img = 2131230912;

    public static final int icon_pwd_unsee = 2131230913;

    public static final int icon_qa = 2131230914;

    public static final int icon_switch = 2131230915;

    public static final int icon_vip_activity = 2131230916;

    public static final int icon_vip_avatar = 2131230917;

    public static final int icon_vip_center = 2131230918;

    public static final int icon_vip_contactus = 2131230919;

    public static final int icon_vip_gift = 2131230920;

    public static final int icon_vip_line = 2131230921;

    public static final int icon_vip_service = 2131230922;

    public static final int icon_web_pay = 2131230923;

    public static final int icon_whatapp = 2131230924;

    public static final int launch_logo_animate = 2131230925;

    public static final int launch_logo_outline_svg = 2131230926;

    public static final int launch_logo_svg = 2131230927;

    public static final int launch_screen = 2131230928;

    public static final int launch_screens = 2131230929;

    public static final int now_gg_logo_small = 2131230951;

    public static final int selector_checkbox = 2131230958;

    public static final int splash_logo = 2131230960;

    public static final int tab_vip_bg = 2131230961;

    public static final int tab_vip_gift_bg = 2131230962;

    public static final int tv_option_bg_img = 2131230965;

    public static final int view_underline = 2131230985;

    public static final int view_underline_disable = 2131230986;

    public static final int vip_btn_copy = 2131230987;

    public static final int vip_progress_bg = 2131230988;

    public static final int vip_progress_seek = 2131230989;

    public static final int vip_qrcode_bg = 2131230990;

    private drawable() {}
  }

  public static final class id {
    public static final int agreement_agree = 2131296326;

    public static final int agreement_disagree = 2131296327;

    public static final int agreement_line = 2131296328;

    public static final int agreement_privacy = 2131296329;

    public static final int agreement_service = 2131296330;

    public static final int alertBind_des = 2131296331;

    public static final int alertBind_title = 2131296332;

    public static final int back = 2131296349;

    public static final int bind = 2131296356;

    public static final int bind_btn = 2131296357;

    public static final int btn_login_facebook = 2131296370;

    public static final int btn_login_google = 2131296371;

    public static final int btn_login_guest = 2131296372;

    public static final int btn_login_hms = 2131296373;

    public static final int btn_login_ld = 2131296374;

    public static final int btn_login_naver = 2131296375;

    public static final int btn_login_nowgg = 2131296376;

    public static final int btn_login_oppo = 2131296377;

    public static final int btn_login_platform = 2131296378;

    public static final int btn_login_qoo = 2131296379;

    public static final int btn_select_main = 2131296380;

    public static final int btn_select_sub = 2131296381;

    public static final int change = 2131296395;

    public static final int checkbox_agreement = 2131296397;

    public static final int checkbox_agreement_privacy = 2131296398;

    public static final int checkbox_agreement_service = 2131296399;

    public static final int close = 2131296405;

    public static final int code = 2131296407;

    public static final int code_edit = 2131296408;

    public static final int contentPanel = 2131296423;

    public static final int csCenter_csEmail = 2131296428;

    public static final int csCenter_del_self = 2131296429;

    public static final int csCenter_manual = 2131296430;

    public static final int csCenter_qa = 2131296431;

    public static final int cs_community = 2131296432;

    public static final int customizeWebViewLayout = 2131296436;

    public static final int customizeWebViewLayoutHolder = 2131296437;

    public static final int email = 2131296467;

    public static final int emailDes = 2131296468;

    public static final int fragment_container = 2131296478;

    public static final int get_code = 2131296481;

    public static final int lb_agreement = 2131296521;

    public static final int login_agreement = 2131296530;

    public static final int login_btn = 2131296531;

    public static final int message = 2131296538;

    public static final int oldPwd = 2131296555;

    public static final int phone = 2131296571;

    public static final int phoneDes = 2131296572;

    public static final int platformTypeDes = 2131296573;

    public static final int platformUIdDes = 2131296574;

    public static final int progress = 2131296578;

    public static final int progress_bg = 2131296581;

    public static final int progress_seek = 2131296584;

    public static final int progress_seek_shadow = 2131296585;

    public static final int pwd = 2131296586;

    public static final int pwd1 = 2131296587;

    public static final int quickTips = 2131296588;

    public static final int quick_login = 2131296589;

    public static final int regist_btn = 2131296593;

    public static final int resetPwdCode = 2131296594;

    public static final int reset_pwd = 2131296595;

    public static final int sdk_agreement_container = 2131296609;

    public static final int sdk_version = 2131296611;

    public static final int sdk_website_container = 2131296614;

    public static final int send_email_code = 2131296626;

    public static final int showID = 2131296645;

    public static final int skip = 2131296648;

    public static final int spinner = 2131296654;

    public static final int tips = 2131296702;

    public static final int tips_icon = 2131296703;

    public static final int tips_name = 2131296704;

    public static final int title = 2131296705;

    public static final int to_find_pwd = 2131296708;

    public static final int to_login_home = 2131296709;

    public static final int to_regist = 2131296710;

    public static final int toolbar = 2131296712;

    public static final int tv_select_extra = 2131296724;

    public static final int userCenter_account_switch = 2131296733;

    public static final int userCenter_bind_account = 2131296734;

    public static final int userCenter_bind_phone = 2131296735;

    public static final int userCenter_change_pwd = 2131296736;

    public static final int userCenter_cs = 2131296737;

    public static final int userCenter_web_pay = 2131296738;

    public static final int vipCenter_vip_discord = 2131296745;

    public static final int vipCenter_vip_fb_community = 2131296746;

    public static final int vipCenter_vip_fb_fans = 2131296747;

    public static final int vip_account_id = 2131296748;

    public static final int vip_account_level = 2131296749;

    public static final int vip_btn_activity = 2131296750;

    public static final int vip_btn_bind = 2131296751;

    public static final int vip_btn_more = 2131296752;

    public static final int vip_btn_whatsapp = 2131296753;

    public static final int vip_gift_detail = 2131296754;

    public static final int vip_gold_text = 2131296755;

    public static final int vip_level_cur = 2131296756;

    public static final int vip_level_exp_progress = 2131296757;

    public static final int vip_level_exp_progress_next = 2131296758;

    public static final int vip_level_next = 2131296759;

    public static final int vip_tab_contactus = 2131296760;

    public static final int vip_tab_gift = 2131296761;

    public static final int vip_tab_service = 2131296762;

    public static final int vip_view_contactus = 2131296763;

    public static final int vip_view_gift = 2131296764;

    public static final int vip_view_service = 2131296765;

    public static final int vip_view_whatsapp = 2131296766;

    public static final int vip_whatsapp_copy = 2131296767;

    public static final int vip_whatsapp_id = 2131296768;

    public static final int vip_whatsapp_qrcode = 2131296769;

    private id() {}
  }

  public static final class layout {
    public static final int fragment_agreement = 2131492901;

    public static final int fragment_alert_bind = 2131492902;

    public static final int fragment_bind_phone = 2131492903;

    public static final int fragment_bind_pt = 2131492904;

    public static final int fragment_change_pwd = 2131492905;

    public static final int fragment_cs_center = 2131492906;

    public static final int fragment_find_pwd = 2131492907;

    public static final int fragment_login_home = 2131492908;

    public static final int fragment_login_pt = 2131492909;

    public static final int fragment_login_quick = 2131492910;

    public static final int fragment_notice = 2131492911;

    public static final int fragment_register = 2131492912;

    public static final int fragment_reset_pwd = 2131492913;

    public static final int fragment_select_home = 2131492914;

    public static final int fragment_user_center = 2131492915;

    public static final int fragment_vip_center = 2131492916;

    public static final int fragment_webview = 2131492917;

    public static final int item_select = 2131492918;

    public static final int item_single_choice = 2131492919;

    public static final int loading = 2131492920;

    public static final int login_agreement = 2131492921;

    public static final int sdkui_activity = 2131492943;

    public static final int tips_login_success = 2131492949;

    public static final int toast_style = 2131492950;

    private layout() {}
  }

  public static final class string {
    public static final int agreement_agree = 2131689500;

    public static final int agreement_disagree = 2131689501;

    public static final int agreement_privacy = 2131689502;

    public static final int agreement_service = 2131689503;

    public static final int alertBind_des_guest = 2131689504;

    public static final int alertBind_des_other = 2131689505;

    public static final int alertBind_skin = 2131689506;

    public static final int alertBind_title_guest = 2131689507;

    public static final int alertBind_title_other = 2131689508;

    public static final int alertBind_tobind = 2131689509;

    public static final int bindPhone_btn_bind = 2131689512;

    public static final int bindPhone_hint_areaCode = 2131689513;

    public static final int bindPhone_hint_phone = 2131689514;

    public static final int bindPhone_phone_mismatch = 2131689515;

    public static final int bindPhone_tips_success = 2131689516;

    public static final int bindPhone_title = 2131689517;

    public static final int bindPt_btn_bindnow = 2131689518;

    public static final int bindPt_tips_fail = 2131689519;

    public static final int bindPt_tips_success = 2131689520;

    public static final int bindPt_title = 2131689521;

    public static final int changePwd_change = 2131689529;

    public static final int changePwd_newPwd1_hint = 2131689530;

    public static final int changePwd_newPwd_hint = 2131689531;

    public static final int changePwd_oldPwd_hint = 2131689532;

    public static final int changePwd_tips_oldPwd_empty = 2131689533;

    public static final int changePwd_tips_pwd_same = 2131689534;

    public static final int changePwd_tips_success = 2131689535;

    public static final int changePwd_title = 2131689536;

    public static final int csCenter_community = 2131689580;

    public static final int csCenter_csEmail_copy = 2131689581;

    public static final int csCenter_csEmail_des = 2131689582;

    public static final int csCenter_del_self = 2131689583;

    public static final int csCenter_manual = 2131689584;

    public static final int csCenter_qa = 2131689585;

    public static final int csCenter_title = 2131689586;

    public static final int findPwd_btn_next = 2131689598;

    public static final int findPwd_send_tips = 2131689599;

    public static final int findPwd_title = 2131689600;

    public static final int hint_code = 2131689609;

    public static final int login_lb_agreement = 2131689611;

    public static final int login_quick_change = 2131689612;

    public static final int login_quick_enter = 2131689613;

    public static final int login_quick_platformUId = 2131689614;

    public static final int login_quick_tips = 2131689615;

    public static final int login_tips_agreement = 2131689616;

    public static final int login_way_facebook = 2131689617;

    public static final int login_way_google = 2131689618;

    public static final int login_way_guest = 2131689619;

    public static final int login_way_huawei = 2131689620;

    public static final int login_way_ld = 2131689621;

    public static final int login_way_naver = 2131689622;

    public static final int login_way_nowgg = 2131689623;

    public static final int login_way_oppo = 2131689624;

    public static final int login_way_platform = 2131689625;

    public static final int login_way_qoo = 2131689626;

    public static final int nickname_facebook = 2131689629;

    public static final int nickname_google = 2131689630;

    public static final int nickname_guest = 2131689631;

    public static final int nickname_huawei = 2131689632;

    public static final int nickname_ld = 2131689633;

    public static final int nickname_naver = 2131689634;

    public static final int nickname_nowgg = 2131689635;

    public static final int nickname_oppo = 2131689636;

    public static final int nickname_platform = 2131689637;

    public static final int nickname_qoo = 2131689638;

    public static final int platformUId_copy = 2131689641;

    public static final int ptLogin_btn_login = 2131689645;

    public static final int ptLogin_email_hint = 2131689646;

    public static final int ptLogin_pwd_hint = 2131689647;

    public static final int ptLogin_title = 2131689648;

    public static final int ptLogin_tv_forgetPwd = 2131689649;

    public static final int ptLogin_tv_toReg = 2131689650;

    public static final int ptRegister_btn_register = 2131689651;

    public static final int ptRegister_send_tips = 2131689652;

    public static final int ptRegister_title = 2131689653;

    public static final int regex_code = 2131689656;

    public static final int regex_email = 2131689657;

    public static final int regex_phone = 2131689658;

    public static final int regex_pwd = 2131689659;

    public static final int resetPwd_btn_reset = 2131689660;

    public static final int resetPwd_newpwd2_hint = 2131689661;

    public static final int resetPwd_newpwd_hint = 2131689662;

    public static final int resetPwd_title = 2131689663;

    public static final int send_email_code = 2131689668;

    public static final int send_email_code_cd = 2131689669;

    public static final int tips_code_empty = 2131689671;

    public static final int tips_code_mismatch = 2131689672;

    public static final int tips_email_empty = 2131689673;

    public static final int tips_email_fail = 2131689674;

    public static final int tips_email_mismatch = 2131689675;

    public static final int tips_email_send = 2131689676;

    public static final int tips_login_success = 2131689684;

    public static final int tips_pwd1_empty = 2131689687;

    public static final int tips_pwd_empty = 2131689688;

    public static final int tips_pwd_inconformity = 2131689689;

    public static final int tips_pwd_mismatch = 2131689690;

    public static final int userCenter_account_switch = 2131689703;

    public static final int userCenter_bind_account = 2131689704;

    public static final int userCenter_bind_phone = 2131689705;

    public static final int userCenter_change_pwd = 2131689706;

    public static final int userCenter_change_pwd_incompatible = 2131689707;

    public static final int userCenter_cs = 2131689708;

    public static final int userCenter_email_des = 2131689709;

    public static final int userCenter_email_unbound = 2131689710;

    public static final int userCenter_phone_des = 2131689711;

    public static final int userCenter_phone_unbound = 2131689712;

    public static final int userCenter_platformType_des = 2131689713;

    public static final int userCenter_platformUId_des = 2131689714;

    public static final int userCenter_tips_bindPt_bound = 2131689715;

    public static final int userCenter_tips_bindPt_success = 2131689716;

    public static final int userCenter_tips_phone_bound = 2131689717;

    public static final int userCenter_web_pay = 2131689718;

    public static final int vipCenter_gift_bind = 2131689719;

    public static final int vipCenter_gift_copy = 2131689720;

    public static final int vipCenter_gift_get = 2131689721;

    public static final int vipCenter_gift_more = 2131689722;

    public static final int vipCenter_tab_contactus = 2131689723;

    public static final int vipCenter_tab_giftcenter = 2131689724;

    public static final int vipCenter_tab_vipservice = 2131689725;

    public static final int vipCenter_vip_activity = 2131689726;

    public static final int vipCenter_vip_copy = 2131689727;

    public static final int vipCenter_vip_discord = 2131689728;

    public static final int vipCenter_vip_fb_community = 2131689729;

    public static final int vipCenter_vip_fb_fans = 2131689730;

    public static final int vipCenter_vip_id = 2131689731;

    public static final int vipCenter_vip_id_unbind = 2131689732;

    public static final int vipCenter_vip_level = 2131689733;

    public static final int vipCenter_vip_level_name = 2131689734;

    public static final int vipCenter_vip_normal_user = 2131689735;

    public static final int vipCenter_vip_progress = 2131689736;

    public static final int vipCenter_vip_rule = 2131689737;

    public static final int vipCenter_vip_service = 2131689738;

    public static final int vipCenter_vip_tips = 2131689739;

    public static final int vipCenter_vip_vip = 2131689740;

    public static final int vipCenter_vip_vip_user = 2131689741;

    public static final int vipCenter_vip_whatsapp = 2131689742;

    private string() {}
  }

  public static final class style {
    public static final int KSpinnerStyle = 2131755174;

    private style() {}
  }

  public static final class styleable {
    public static final int[] Tips = { 2130969130, 2130969131, 2130969132, 2130969133, 2130969134 };

    public static final int Tips_tips_color = 0;

    public static final int Tips_tips_icon = 1;

    public static final int Tips_tips_icon_width = 2;

    public static final int Tips_tips_name = 3;

    public static final int Tips_tips_name_size = 4;

    private styleable() {}
  }
}
