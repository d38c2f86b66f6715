package com.brimenex.inventorymanagement;

public final class R {
  private R() {}

  public static final class attr {
    public static int backgroundColor = 2130903112;

    public static int text = 2130904148;

    public static int textFillColor = 2130904195;

    public static int toggleButtonStyle = 2130904258;

    private attr() {}
  }

  public static final class color {
    public static int black = 2131034145;

    public static int grey_10 = 2131034221;

    public static int grey_100 = 2131034222;

    public static int grey_20 = 2131034223;

    public static int grey_30 = 2131034224;

    public static int grey_40 = 2131034225;

    public static int grey_50 = 2131034226;

    public static int grey_60 = 2131034227;

    public static int grey_70 = 2131034228;

    public static int grey_80 = 2131034229;

    public static int grey_90 = 2131034230;

    public static int material_filled_background_color_selector = 2131034749;

    public static int material_filled_text_color = 2131034750;

    public static int material_radio_button_text_color_selector = 2131034824;

    public static int material_radio_button_tint = 2131034825;

    public static int material_selected_deselected_background_tint = 2131034826;

    public static int material_selected_deselected_icon_color = 2131034827;

    public static int material_selected_deselected_text_color = 2131034828;

    public static int material_switch_control = 2131034835;

    public static int material_switch_thumb = 2131034836;

    public static int material_switch_track = 2131034837;

    public static int orange_10 = 2131034900;

    public static int orange_100 = 2131034901;

    public static int orange_110 = 2131034902;

    public static int orange_115 = 2131034903;

    public static int orange_120 = 2131034904;

    public static int orange_130 = 2131034905;

    public static int orange_140 = 2131034906;

    public static int orange_150 = 2131034907;

    public static int orange_160 = 2131034908;

    public static int orange_165 = 2131034909;

    public static int orange_170 = 2131034910;

    public static int orange_20 = 2131034911;

    public static int orange_30 = 2131034912;

    public static int orange_40 = 2131034913;

    public static int orange_50 = 2131034914;

    public static int orange_60 = 2131034915;

    public static int orange_70 = 2131034916;

    public static int orange_80 = 2131034917;

    public static int orange_90 = 2131034918;

    public static int slate_10 = 2131034935;

    public static int slate_100 = 2131034936;

    public static int slate_20 = 2131034937;

    public static int slate_30 = 2131034938;

    public static int slate_40 = 2131034939;

    public static int slate_50 = 2131034940;

    public static int slate_60 = 2131034941;

    public static int slate_70 = 2131034942;

    public static int slate_80 = 2131034943;

    public static int slate_90 = 2131034944;

    public static int slight_grey = 2131034945;

    public static int status_error = 2131034946;

    public static int status_info = 2131034947;

    public static int status_success = 2131034948;

    public static int status_unknown = 2131034949;

    public static int status_warn = 2131034950;

    public static int transparent = 2131034959;

    public static int white = 2131034962;

    private color() {}
  }

  public static final class dimen {
    public static int edit_text_default_height = 2131099794;

    public static int menu_item_icon_size = 2131100233;

    public static int menu_item_size = 2131100234;

    public static int template_text_box_min_height = 2131100458;

    private dimen() {}
  }

  public static final class drawable {
    public static int camera = 2131165313;

    public static int drop_down = 2131165340;

    public static int gallery = 2131165343;

    public static int ic_brimenex_hub_1c = 2131165346;

    public static int ic_brimenex_logo = 2131165347;

    public static int ic_action_delete = 2131165348;

    public static int ic_arrival = 2131165349;

    public static int ic_assign_barcode = 2131165351;

    public static int ic_auction_pickup = 2131165352;

    public static int ic_baseline_search_24 = 2131165353;

    public static int ic_battery_charge = 2131165354;

    public static int ic_battery_check = 2131165355;

    public static int ic_battery_management = 2131165356;

    public static int ic_checkmark = 2131165363;

    public static int ic_cloud_sync_24 = 2131165366;

    public static int ic_departure = 2131165367;

    public static int ic_dollar_sign = 2131165368;

    public static int ic_exclamation = 2131165369;

    public static int ic_exercise = 2131165370;

    public static int ic_icon = 2131165371;

    public static int ic_inventory = 2131165372;

    public static int ic_keyboard = 2131165373;

    public static int ic_launcher_background = 2131165375;

    public static int ic_launcher_foreground = 2131165376;

    public static int ic_percentage = 2131165384;

    public static int ic_service_shop = 2131165386;

    public static int ic_spinner_bg = 2131165388;

    public static int ic_splash_icon = 2131165389;

    public static int ic_storage = 2131165390;

    public static int ic_sync_icon = 2131165391;

    public static int ic_sync_icon_white = 2131165392;

    public static int ic_sync_pending = 2131165393;

    public static int ic_transit = 2131165394;

    public static int ic_vehicle_release = 2131165395;

    public static int ic_waiting_time_filled_24 = 2131165396;

    public static int ic_warning_24 = 2131165397;

    public static int location = 2131165400;

    public static int results_rounded_top = 2131165486;

    public static int rounded_helper_view = 2131165487;

    public static int rounded_white_view = 2131165488;

    public static int template_exit_dialog_bg = 2131165489;

    private drawable() {}
  }

  public static final class font {
    public static int interstate = 2131230720;

    public static int interstate_black = 2131230721;

    public static int interstate_black_italic = 2131230722;

    public static int interstate_bold = 2131230723;

    public static int interstate_bold_italic = 2131230724;

    public static int interstate_extra_light = 2131230725;

    public static int interstate_extra_light_italic = 2131230726;

    public static int interstate_hairline = 2131230727;

    public static int interstate_hairline_italic = 2131230728;

    public static int interstate_italic = 2131230729;

    public static int interstate_light = 2131230730;

    public static int interstate_light_italic = 2131230731;

    public static int interstate_regular = 2131230732;

    public static int interstate_thin = 2131230733;

    public static int interstate_thin_italic = 2131230734;

    public static int interstate_ultra_black = 2131230735;

    public static int interstate_ultra_black_italic = 2131230736;

    private font() {}
  }

  public static final class id {
    public static int BLsTextView = 2131296257;

    public static int actionButton = 2131296305;

    public static int addressLine1 = 2131296329;

    public static int addressLine2 = 2131296330;

    public static int arrivalContainer = 2131296344;

    public static int assignmentContainer = 2131296346;

    public static int barcodeStaticTextView = 2131296352;

    public static int barcodeTextView = 2131296353;

    public static int barcodeValueTextView = 2131296354;

    public static int batteryTypeRecyclerView = 2131296357;

    public static int bottomSpacer = 2131296363;

    public static int cancel_button = 2131296378;

    public static int checkInOutReasonsContainer = 2131296388;

    public static int checkInOutScannerContainer = 2131296389;

    public static int checkinOutScrollView = 2131296392;

    public static int circularProgressIndicator = 2131296395;

    public static int completeCheckInOutButton = 2131296405;

    public static int compose_view = 2131296406;

    public static int confirmButton = 2131296409;

    public static int container = 2131296413;

    public static int contentContainer = 2131296415;

    public static int contentView = 2131296417;

    public static int detailsText1 = 2131296441;

    public static int detailsText2 = 2131296442;

    public static int errorIndicatorView = 2131296474;

    public static int errorTextView = 2131296475;

    public static int fabButton = 2131296480;

    public static int facilityRecyclerView = 2131296481;

    public static int facilitySearch = 2131296482;

    public static int guideline = 2131296514;

    public static int helpTextView = 2131296516;

    public static int helperLayout = 2131296517;

    public static int hint = 2131296521;

    public static int image = 2131296532;

    public static int imageView = 2131296533;

    public static int imageView2 = 2131296534;

    public static int inProgressCheckMark = 2131296538;

    public static int inProgressContainer = 2131296539;

    public static int inventoryContainer = 2131296548;

    public static int loggedInUserMessage = 2131296568;

    public static int logout = 2131296569;

    public static int mainContainer = 2131296571;

    public static int makeModelTextView = 2131296572;

    public static int manualEditText = 2131296573;

    public static int manualEntryButton = 2131296574;

    public static int menu_delete = 2131296600;

    public static int menu_flash = 2131296601;

    public static int menu_settings = 2131296602;

    public static int menu_sync = 2131296603;

    public static int nameTextView = 2131296638;

    public static int offlineBanner = 2131296660;

    public static int okayButton = 2131296661;

    public static int primaryActionBar = 2131296710;

    public static int primaryButton = 2131296711;

    public static int primaryReasonsContainer = 2131296712;

    public static int progressView = 2131296713;

    public static int reasonsRootView = 2131296719;

    public static int recyclerView = 2131296721;

    public static int rescanButton = 2131296724;

    public static int resultsContainer = 2131296725;

    public static int resultsContents = 2131296726;

    public static int resultsSuccessContainer = 2131296727;

    public static int scannerContainer = 2131296741;

    public static int secondaryButton = 2131296758;

    public static int secondaryReasonsContainer = 2131296759;

    public static int settings_list = 2131296763;

    public static int staticBLTextView = 2131296798;

    public static int staticMakeModelTextView = 2131296800;

    public static int staticSelectReasonTextView = 2131296802;

    public static int staticVinTextView = 2131296803;

    public static int statusDetails = 2131296804;

    public static int statusImage = 2131296805;

    public static int subReasonTextView = 2131296808;

    public static int subText = 2131296809;

    public static int successTextView = 2131296812;

    public static int syncCountText = 2131296814;

    public static int syncStatusName = 2131296815;

    public static int text = 2131296830;

    public static int textView = 2131296837;

    public static int textView2 = 2131296838;

    public static int textView3 = 2131296839;

    public static int title = 2131296851;

    public static int titleTextView = 2131296853;

    public static int toggle = 2131296855;

    public static int versionTextView = 2131296875;

    public static int vinTextView = 2131296883;

    public static int vinValueTextView = 2131296884;

    public static int welcomeFrame = 2131296887;

    public static int welcomeProgressBar = 2131296888;

    public static int workflowItemName = 2131296894;

    public static int workflowRecyclerView = 2131296895;

    public static int workflowTitleTextView = 2131296896;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131492892;

    public static int activity_splash = 2131492893;

    public static int arrival_fragment = 2131492894;

    public static int assignment_exit_dialog = 2131492895;

    public static int assignment_fragment = 2131492896;

    public static int assignment_results_complete = 2131492897;

    public static int assignment_results_in_progress = 2131492898;

    public static int barcode_details_fragment = 2131492899;

    public static int barcode_search_progress = 2131492900;

    public static int battery_management_type_selection_fragment = 2131492901;

    public static int check_in_out_complete = 2131492904;

    public static int check_in_out_details_fragment = 2131492905;

    public static int check_in_out_options_fragment = 2131492906;

    public static int check_in_out_scanner_fragment = 2131492907;

    public static int chicken_test_dialog = 2131492908;

    public static int compose_fragment = 2131492909;

    public static int exit_template_dialog_fragment = 2131492926;

    public static int facility_item_view = 2131492927;

    public static int facility_selection_fragment = 2131492928;

    public static int inventory_fragment = 2131492931;

    public static int inventory_scan_complete = 2131492932;

    public static int manual_entry_fragment = 2131492938;

    public static int message_success = 2131492953;

    public static int permission_request_dialog = 2131492992;

    public static int scan_failure = 2131493004;

    public static int scan_results = 2131493005;

    public static int settings_fragment = 2131493010;

    public static int switch_settings_item = 2131493013;

    public static int sync_badge_view = 2131493014;

    public static int sync_item_view = 2131493015;

    public static int sync_view_fragment = 2131493016;

    public static int verify_dialog_fragment = 2131493017;

    public static int workflow_item = 2131493018;

    public static int workflow_selection_fragment = 2131493019;

    private layout() {}
  }

  public static final class menu {
    public static int add_image_menu = 2131623936;

    public static int facility_search_menu = 2131623937;

    public static int main_menu = 2131623938;

    public static int template_image_details_menu = 2131623940;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;

    public static int ic_launcher_round = 2131689473;

    private mipmap() {}
  }

  public static final class raw {
    public static int application = 2131820544;

    public static int awsconfiguration = 2131820545;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131886109;

    public static int assign_vin_scan_failure_text = 2131886111;

    public static int assignment_barcode_title = 2131886112;

    public static int assignment_exit_line_1 = 2131886113;

    public static int assignment_exit_line_2 = 2131886114;

    public static int assignment_exit_title = 2131886115;

    public static int assignment_guide_barcode = 2131886116;

    public static int assignment_guide_vin = 2131886117;

    public static int assignment_in_progress_instruction = 2131886118;

    public static int assignment_in_progress_vin = 2131886119;

    public static int assignment_rescan_button_title = 2131886120;

    public static int assignment_save_button_title = 2131886121;

    public static int assignment_success_instruction_message = 2131886122;

    public static int assignment_success_instruction_message_two = 2131886123;

    public static int assignment_success_message = 2131886124;

    public static int assignment_title = 2131886125;

    public static int assignment_vin_title = 2131886126;

    public static int banner_hint = 2131886127;

    public static int banner_offline_text = 2131886128;

    public static int barcode_details_static_barcode_text = 2131886129;

    public static int barcode_details_static_bl_text = 2131886130;

    public static int barcode_details_static_make_model_text = 2131886131;

    public static int barcode_details_static_vin_text = 2131886132;

    public static int barcode_scan_failure_text = 2131886133;

    public static int barcode_search_error_image_content_desc = 2131886134;

    public static int barcode_search_progress_text = 2131886135;

    public static int battery_charge_complete_button_text = 2131886136;

    public static int battery_charge_details_title = 2131886137;

    public static int battery_charge_exit_dialog_cancel_message = 2131886138;

    public static int battery_charge_exit_dialog_message = 2131886139;

    public static int battery_charge_exit_dialog_sub_message = 2131886140;

    public static int battery_charge_exit_dialog_title = 2131886141;

    public static int battery_charge_primary_button_text = 2131886142;

    public static int battery_charge_secondary_button_text = 2131886143;

    public static int battery_charge_success_message = 2131886144;

    public static int battery_check_complete_button_text = 2131886145;

    public static int battery_check_details_title = 2131886146;

    public static int battery_check_exit_dialog_cancel_message = 2131886147;

    public static int battery_check_exit_dialog_message = 2131886148;

    public static int battery_check_exit_dialog_sub_message = 2131886149;

    public static int battery_check_exit_dialog_title = 2131886150;

    public static int battery_check_primary_button_text = 2131886151;

    public static int battery_check_secondary_button_text = 2131886152;

    public static int battery_check_success_message = 2131886153;

    public static int battery_management_charge = 2131886154;

    public static int battery_management_charge_title = 2131886155;

    public static int battery_management_check = 2131886156;

    public static int battery_selection_title = 2131886157;

    public static int button_cancel = 2131886164;

    public static int button_confirm = 2131886165;

    public static int button_placeholder_text = 2131886166;

    public static int check_in_out_barcode_text = 2131886177;

    public static int check_in_out_bl_numbers_text = 2131886178;

    public static int check_in_out_complete_button_text = 2131886179;

    public static int check_in_out_complete_text = 2131886180;

    public static int check_in_out_progress_error = 2131886181;

    public static int check_in_out_server_error = 2131886182;

    public static int check_in_out_static_barcode_placeholder = 2131886183;

    public static int check_in_out_static_reason_placeholder = 2131886184;

    public static int check_in_out_static_reason_text = 2131886185;

    public static int check_in_out_vin_result_placeholder = 2131886186;

    public static int check_in_out_workflow_static_text = 2131886187;

    public static int chicken_test_details_text_1 = 2131886188;

    public static int chicken_test_title_text = 2131886189;

    public static int dialog_enable_permission_button_cancel = 2131886216;

    public static int dialog_enable_permission_button_go_settings = 2131886217;

    public static int dialog_enable_permission_camera_text = 2131886218;

    public static int dialog_enable_permission_images_text = 2131886219;

    public static int dialog_enable_permission_location_text = 2131886220;

    public static int dialog_enable_turned_of_location_text = 2131886221;

    public static int dropdown_hint = 2131886222;

    public static int edit_text_default_hint = 2131886224;

    public static int ev_incompatible_fuel_type = 2131886227;

    public static int exit_template_buttonText = 2131886228;

    public static int facility_itemview_address1_placeholder = 2131886232;

    public static int facility_itemview_address2 = 2131886233;

    public static int facility_itemview_address2_placeholder = 2131886234;

    public static int facility_itemview_name_placeholder = 2131886235;

    public static int gallery_picker_content_desc = 2131886239;

    public static int images_dir = 2131886242;

    public static int inventory_details_primary_button_text = 2131886245;

    public static int inventory_details_secondary_button_text = 2131886246;

    public static int inventory_details_title = 2131886247;

    public static int inventory_scan_failure_action_assign = 2131886248;

    public static int inventory_scan_failure_text = 2131886249;

    public static int inventory_success_instruction_message = 2131886250;

    public static int inventory_success_message = 2131886251;

    public static int inventory_title = 2131886252;

    public static int logged_in_user_message = 2131886254;

    public static int manual_entry_button = 2131886329;

    public static int manual_entry_confirm_button = 2131886330;

    public static int manual_hint_text = 2131886331;

    public static int manual_hint_text_vin = 2131886332;

    public static int manual_sync_text = 2131886333;

    public static int menu_delete_title = 2131886356;

    public static int menu_logout = 2131886358;

    public static int menu_settings_title = 2131886359;

    public static int menu_sync_title = 2131886360;

    public static int retake_photo_button_text = 2131886465;

    public static int save_photo_button_text = 2131886466;

    public static int scan_barcode_text = 2131886467;

    public static int scan_failure_text = 2131886468;

    public static int scan_vin_text = 2131886469;

    public static int search_menu_item = 2131886470;

    public static int setting_inventory_validation_hint = 2131886476;

    public static int setting_inventory_validation_title = 2131886477;

    public static int settings_title = 2131886478;

    public static int sync_failed_details_text = 2131886483;

    public static int sync_notification_title = 2131886484;

    public static int sync_pending_details_text = 2131886485;

    public static int sync_status_image_content_desc = 2131886486;

    public static int sync_unknown_reason_text = 2131886487;

    public static int template_add_image_action = 2131886491;

    public static int template_checkbox_icon_content_desc = 2131886492;

    public static int template_damage_photo_content_desc = 2131886493;

    public static int template_image_details_title = 2131886494;

    public static int template_image_manual_sync_title = 2131886495;

    public static int template_image_trash_icon_content_desc = 2131886496;

    public static int template_location_error = 2131886497;

    public static int template_message_code_error = 2131886498;

    public static int template_next_button_text = 2131886499;

    public static int vehicle_exercise_card_title = 2131886504;

    public static int vehicle_exercise_complete_button_text = 2131886505;

    public static int vehicle_exercise_details_title = 2131886506;

    public static int vehicle_exercise_exit_dialog_cancel_message = 2131886507;

    public static int vehicle_exercise_exit_dialog_message = 2131886508;

    public static int vehicle_exercise_exit_dialog_sub_message = 2131886509;

    public static int vehicle_exercise_exit_dialog_title = 2131886510;

    public static int vehicle_exercise_primary_button_text = 2131886511;

    public static int vehicle_exercise_secondary_button_text = 2131886512;

    public static int vehicle_exercise_success_message = 2131886513;

    public static int vehicle_exercise_title = 2131886514;

    public static int version_text = 2131886515;

    public static int vin_decoder_failed_first_attempt = 2131886516;

    public static int vin_decoder_failed_second_attempt = 2131886517;

    public static int vin_decoder_failed_second_attempt_action = 2131886518;

    public static int vin_decoder_progress_message = 2131886519;

    public static int workflow_battery_management = 2131886520;

    public static int workflow_image_content_desc = 2131886521;

    public static int workflow_title = 2131886522;

    public static int workflow_title_assign = 2131886523;

    public static int workflow_title_check_in_out = 2131886524;

    public static int workflow_title_inventory = 2131886525;

    private string() {}
  }

  public static final class style {
    public static int FilledMaterialButton = 2131951915;

    public static int IndeterminateProgressIndicator = 2131951918;

    public static int MaterialAlertDialog_Material3_Title_Text = 2131951927;

    public static int MaterialButtonThemeOverlay = 2131951939;

    public static int ThemeOverlay_App_FloatingActionButton = 2131952277;

    public static int ThemeOverlay_InventoryManagement_CheckBox = 2131952288;

    public static int ThemeOverlay_InventoryManagement_MaterialButton = 2131952289;

    public static int ThemeOverlay_InventoryManagement_OutlinedButton = 2131952290;

    public static int ThemeOverlay_InventoryManagement_RadioButton = 2131952291;

    public static int ThemeOverlay_InventoryManagement_Switch = 2131952292;

    public static int ThemeOverlay_InventoryManagement_Toolbar = 2131952293;

    public static int Theme_App_Starting = 2131952153;

    public static int Theme_InventoryManagement = 2131952182;

    public static int Theme_InventoryManagement_AlertDialog = 2131952183;

    public static int Theme_InventoryManagement_AlertDialog_BodyText = 2131952184;

    public static int Theme_InventoryManagement_AlertDialog_Button = 2131952185;

    public static int Theme_InventoryManagement_AlertDialog_TitleText = 2131952186;

    public static int Theme_InventoryManagement_CheckBox = 2131952187;

    public static int Theme_InventoryManagement_Dialog = 2131952188;

    public static int Theme_InventoryManagement_ExtendedFloatingActionButton = 2131952189;

    public static int Theme_InventoryManagement_OverflowMenuStyle = 2131952190;

    public static int Theme_InventoryManagement_RadioButton = 2131952191;

    public static int Theme_InventoryManagement_Spinner = 2131952192;

    public static int Theme_InventoryManagement_Switch = 2131952193;

    public static int Theme_InventoryManagement_TextViewStyle = 2131952194;

    public static int Theme_InventoryManagement_Toolbar = 2131952195;

    public static int ToggleButton = 2131952398;

    private style() {}
  }

  public static final class styleable {
    public static int[] Banner;

    public static int Banner_backgroundColor;

    public static int Banner_text = 1;

    public static int Banner_textFillColor = 2;

    public static int Banner_toggleButtonStyle = 3;

    static {
      Banner = new int[] {
          2130903112,
          2130904148,
          2130904195,
          2130904258
      };
    }
    private styleable() {}
  }

  public static final class xml {
    public static int backup_rules = 2132082688;

    public static int data_extraction_rules = 2132082689;

    public static int network_security_config = 2132082691;

    private xml() {}
  }
}
