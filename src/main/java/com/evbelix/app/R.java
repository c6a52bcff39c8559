package com.evbelix.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 2131099698;

    public static int iconBackground = 2131099770;

    public static int splashscreen_background = 2131100613;
  }

  public static final class drawable {
    private drawable() {}

    public static int __node_modules_reactnavigation_drawer_lib_module_views_assets_toggledrawericon = 2131230760;

    public static int __node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131230761;

    public static int __node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131230762;

    public static int __node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131230763;

    public static int __node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131230764;

    public static int __node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131230765;

    public static int assets_avatars_preset1 = 2131230845;

    public static int assets_avatars_preset2 = 2131230846;

    public static int assets_avatars_preset3 = 2131230847;

    public static int assets_avatars_preset4 = 2131230848;

    public static int assets_avatars_preset5 = 2131230849;

    public static int assets_splashicon = 2131230850;

    public static int ic_launcher_background = 2131230985;

    public static int rn_edit_text_material = 2131231156;

    public static int splashscreen_logo = 2131231166;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427400;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131755008;

    public static int ic_launcher_foreground = 2131755009;

    public static int ic_launcher_monochrome = 2131755010;

    public static int ic_launcher_round = 2131755011;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 2131886081;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131951645;

    public static int expo_system_ui_user_interface_style = 2131951795;

    public static int react_native_dev_server_ip = 2131951949;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2132017165;

    public static int Theme_App_SplashScreen = 2132017796;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132148231;
  }
}
