/*
 * Static helpers for showing a notification: they turn an icon name into a framework drawable id,
 * test whether an asset file exists, load a bitmap from external storage or the app's assets,
 * register a minimum-importance notification channel, and build a notification that can reopen an
 * activity. The usual order is createNotificationChannel once for a channel ID, then
 * CerateNotification with the same ID. CerateNotification loads its small icon through getBitmap
 * and falls back to an int resource id, which getIcon can supply from a name. The only shared
 * state is the static IconIds map, filled once when the class loads and read by getIcon. Missing
 * files, unknown names and classes that cannot be loaded end in null, false or a default value
 * rather than an exception.
 */
package de.pelneren.ursai2keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members and package-private access, so classes in the same package call it
 * directly without an instance.
 */
class Util {

  // Debugging
  static final String LOG_TAG = "KEEPALIVE";

  // to be able to use their names instead of ID hints
  static Map<String,Integer> IconIds = new HashMap<String, Integer>()
  {
    // The map is an anonymous HashMap subclass that the instance initializer below fills when Util
    // is loaded; HashMap is Serializable, so the subclass declares its own serialVersionUID.
    static final long serialVersionUID = 1L;
    {
      // Each key is spelled exactly like the android.R.drawable field it maps to, so a name such
      // as "star_on" resolves to android.R.drawable.star_on. Lookups are exact and case-sensitive;
      // any other name falls through to the default in getIcon.
      put("alert_dark_frame", android.R.drawable.alert_dark_frame);
      put("alert_light_frame", android.R.drawable.alert_light_frame);
      put("arrow_down_float", android.R.drawable.arrow_down_float);
      put("arrow_up_float", android.R.drawable.arrow_up_float);
      put("bottom_bar", android.R.drawable.bottom_bar);
      put("btn_default", android.R.drawable.btn_default);
      put("btn_default_small", android.R.drawable.btn_default_small);
      put("btn_dialog", android.R.drawable.btn_dialog);
      put("btn_dropdown", android.R.drawable.btn_dropdown);
      put("btn_minus", android.R.drawable.btn_minus);
      put("btn_plus", android.R.drawable.btn_plus);
      put("btn_radio", android.R.drawable.btn_radio);
      put("btn_star", android.R.drawable.btn_star);
      put("btn_star_big_off", android.R.drawable.btn_star_big_off);
      put("btn_star_big_on", android.R.drawable.btn_star_big_on);
      put("button_onoff_indicator_off", android.R.drawable.button_onoff_indicator_off);
      put("button_onoff_indicator_on", android.R.drawable.button_onoff_indicator_on);
      put("checkbox_off_background", android.R.drawable.checkbox_off_background);
      put("checkbox_on_background", android.R.drawable.checkbox_on_background);
      put("dark_header", android.R.drawable.dark_header);
      put("dialog_frame", android.R.drawable.dialog_frame);
      put("dialog_holo_dark_frame", android.R.drawable.dialog_holo_dark_frame);
      put("dialog_holo_light_frame", android.R.drawable.dialog_holo_light_frame);
      put("divider_horizontal_bright", android.R.drawable.divider_horizontal_bright);
      put("divider_horizontal_dark", android.R.drawable.divider_horizontal_dark);
      put("divider_horizontal_dim_dark", android.R.drawable.divider_horizontal_dim_dark);
      put("divider_horizontal_textfield", android.R.drawable.divider_horizontal_textfield);
      put("edit_text", android.R.drawable.edit_text);
      put("editbox_background", android.R.drawable.editbox_background);
      put("editbox_background_normal", android.R.drawable.editbox_background_normal);
      put("editbox_dropdown_dark_frame", android.R.drawable.editbox_dropdown_dark_frame);
      put("editbox_dropdown_light_frame", android.R.drawable.editbox_dropdown_light_frame);
      put("gallery_thumb", android.R.drawable.gallery_thumb);
      put("ic_btn_speak_now", android.R.drawable.ic_btn_speak_now);
      put("ic_delete", android.R.drawable.ic_delete);
      put("ic_dialog_alert", android.R.drawable.ic_dialog_alert);
      put("ic_dialog_dialer", android.R.drawable.ic_dialog_dialer);
      put("ic_dialog_email", android.R.drawable.ic_dialog_email);
      put("ic_dialog_info", android.R.drawable.ic_dialog_info);
      put("ic_dialog_map", android.R.drawable.ic_dialog_map);
      put("ic_input_add", android.R.drawable.ic_input_add);
      put("ic_input_delete", android.R.drawable.ic_input_delete);
      put("ic_input_get", android.R.drawable.ic_input_get);
      put("ic_lock_idle_alarm", android.R.drawable.ic_lock_idle_alarm);
      put("ic_lock_idle_charging", android.R.drawable.ic_lock_idle_charging);
      put("ic_lock_idle_lock", android.R.drawable.ic_lock_idle_lock);
      put("ic_lock_idle_low_battery", android.R.drawable.ic_lock_idle_low_battery);
      put("ic_lock_lock", android.R.drawable.ic_lock_lock);
      put("ic_lock_power_off", android.R.drawable.ic_lock_power_off);
      put("ic_lock_silent_mode", android.R.drawable.ic_lock_silent_mode);
      put("ic_lock_silent_mode_off", android.R.drawable.ic_lock_silent_mode_off);
      put("ic_media_ff", android.R.drawable.ic_media_ff);
      put("ic_media_next", android.R.drawable.ic_media_next);
      put("ic_media_pause", android.R.drawable.ic_media_pause);
      put("ic_media_play", android.R.drawable.ic_media_play);
      put("ic_media_previous", android.R.drawable.ic_media_previous);
      put("ic_media_rew", android.R.drawable.ic_media_rew);
      put("ic_menu_add", android.R.drawable.ic_menu_add);
      put("ic_menu_agenda", android.R.drawable.ic_menu_agenda);
      put("ic_menu_always_landscape_portrait", android.R.drawable.ic_menu_always_landscape_portrait);
      put("ic_menu_call", android.R.drawable.ic_menu_call);
      put("ic_menu_camera", android.R.drawable.ic_menu_camera);
      put("ic_menu_close_clear_cancel", android.R.drawable.ic_menu_close_clear_cancel);
      put("ic_menu_compass", android.R.drawable.ic_menu_compass);
      put("ic_menu_crop", android.R.drawable.ic_menu_crop);
      put("ic_menu_day", android.R.drawable.ic_menu_day);
      put("ic_menu_delete", android.R.drawable.ic_menu_delete);
      put("ic_menu_directions", android.R.drawable.ic_menu_directions);
      put("ic_menu_edit", android.R.drawable.ic_menu_edit);
      put("ic_menu_gallery", android.R.drawable.ic_menu_gallery);
      put("ic_menu_help", android.R.drawable.ic_menu_help);
      put("ic_menu_info_details", android.R.drawable.ic_menu_info_details);
      put("ic_menu_manage", android.R.drawable.ic_menu_manage);
      put("ic_menu_mapmode", android.R.drawable.ic_menu_mapmode);
      put("ic_menu_month", android.R.drawable.ic_menu_month);
      put("ic_menu_more", android.R.drawable.ic_menu_more);
      put("ic_menu_my_calendar", android.R.drawable.ic_menu_my_calendar);
      put("ic_menu_mylocation", android.R.drawable.ic_menu_mylocation);
      put("ic_menu_myplaces", android.R.drawable.ic_menu_myplaces);
      put("ic_menu_preferences", android.R.drawable.ic_menu_preferences);
      put("ic_menu_recent_history", android.R.drawable.ic_menu_recent_history);
      put("ic_menu_report_image", android.R.drawable.ic_menu_report_image);
      put("ic_menu_revert", android.R.drawable.ic_menu_revert);
      put("ic_menu_rotate", android.R.drawable.ic_menu_rotate);
      put("ic_menu_save", android.R.drawable.ic_menu_save);
      put("ic_menu_search", android.R.drawable.ic_menu_search);
      put("ic_menu_send", android.R.drawable.ic_menu_send);
      put("ic_menu_set_as", android.R.drawable.ic_menu_set_as);
      put("ic_menu_share", android.R.drawable.ic_menu_share);
      put("ic_menu_slideshow", android.R.drawable.ic_menu_slideshow);
      put("ic_menu_sort_alphabetically", android.R.drawable.ic_menu_sort_alphabetically);
      put("ic_menu_sort_by_size", android.R.drawable.ic_menu_sort_by_size);
      put("ic_menu_today", android.R.drawable.ic_menu_today);
      put("ic_menu_upload", android.R.drawable.ic_menu_upload);
      put("ic_menu_upload_you_tube", android.R.drawable.ic_menu_upload_you_tube);
      put("ic_menu_view", android.R.drawable.ic_menu_view);
      put("ic_menu_week", android.R.drawable.ic_menu_week);
      put("ic_menu_zoom", android.R.drawable.ic_menu_zoom);
      put("ic_notification_clear_all", android.R.drawable.ic_notification_clear_all);
      put("ic_notification_overlay", android.R.drawable.ic_notification_overlay);
      put("ic_partial_secure", android.R.drawable.ic_partial_secure);
      put("ic_popup_disk_full", android.R.drawable.ic_popup_disk_full);
      put("ic_popup_reminder", android.R.drawable.ic_popup_reminder);
      put("ic_popup_sync", android.R.drawable.ic_popup_sync);
      put("ic_search_category_default", android.R.drawable.ic_search_category_default);
      put("ic_secure", android.R.drawable.ic_secure);
      put("list_selector_background", android.R.drawable.list_selector_background);
      put("menu_frame", android.R.drawable.menu_frame);
      put("menu_full_frame", android.R.drawable.menu_full_frame);
      put("menuitem_background", android.R.drawable.menuitem_background);
      put("picture_frame", android.R.drawable.picture_frame);
      put("presence_audio_away", android.R.drawable.presence_audio_away);
      put("presence_audio_busy", android.R.drawable.presence_audio_busy);
      put("presence_audio_online", android.R.drawable.presence_audio_online);
      put("presence_away", android.R.drawable.presence_away);
      put("presence_busy", android.R.drawable.presence_busy);
      put("presence_invisible", android.R.drawable.presence_invisible);
      put("presence_offline", android.R.drawable.presence_offline);
      put("presence_online", android.R.drawable.presence_online);
      put("presence_video_away", android.R.drawable.presence_video_away);
      put("presence_video_busy", android.R.drawable.presence_video_busy);
      put("presence_video_online", android.R.drawable.presence_video_online);
      put("progress_horizontal", android.R.drawable.progress_horizontal);
      put("progress_indeterminate_horizontal", android.R.drawable.progress_indeterminate_horizontal);
      put("radiobutton_off_background", android.R.drawable.radiobutton_off_background);
      put("radiobutton_on_background", android.R.drawable.radiobutton_on_background);
      put("screen_background_dark", android.R.drawable.screen_background_dark);
      put("screen_background_dark_transparent", android.R.drawable.screen_background_dark_transparent);
      put("screen_background_light", android.R.drawable.screen_background_light);
      put("screen_background_light_transparent", android.R.drawable.screen_background_light_transparent);
      put("spinner_background", android.R.drawable.spinner_background);
      put("spinner_dropdown_background", android.R.drawable.spinner_dropdown_background);
      put("star_big_off", android.R.drawable.star_big_off);
      put("star_big_on", android.R.drawable.star_big_on);
      put("star_off", android.R.drawable.star_off);
      put("star_on", android.R.drawable.star_on);
      put("stat_notify_call_mute", android.R.drawable.stat_notify_call_mute);
      put("stat_notify_chat", android.R.drawable.stat_notify_chat);
      put("stat_notify_error", android.R.drawable.stat_notify_error);
      put("stat_notify_missed_call", android.R.drawable.stat_notify_missed_call);
      put("stat_notify_more", android.R.drawable.stat_notify_more);
      put("stat_notify_sdcard", android.R.drawable.stat_notify_sdcard);
      put("stat_notify_sdcard_prepare", android.R.drawable.stat_notify_sdcard_prepare);
      put("stat_notify_sdcard_usb", android.R.drawable.stat_notify_sdcard_usb);
      put("stat_notify_sync", android.R.drawable.stat_notify_sync);
      put("stat_notify_sync_noanim", android.R.drawable.stat_notify_sync_noanim);
      put("stat_notify_voicemail", android.R.drawable.stat_notify_voicemail);
      put("stat_sys_data_bluetooth", android.R.drawable.stat_sys_data_bluetooth);
      put("stat_sys_download", android.R.drawable.stat_sys_download);
      put("stat_sys_download_done", android.R.drawable.stat_sys_download_done);
      put("stat_sys_headset", android.R.drawable.stat_sys_headset);
      put("stat_sys_phone_call", android.R.drawable.stat_sys_phone_call);
      put("stat_sys_phone_call_forward", android.R.drawable.stat_sys_phone_call_forward);
      put("stat_sys_phone_call_on_hold", android.R.drawable.stat_sys_phone_call_on_hold);
      put("stat_sys_speakerphone", android.R.drawable.stat_sys_speakerphone);
      put("stat_sys_upload", android.R.drawable.stat_sys_upload);
      put("stat_sys_upload_done", android.R.drawable.stat_sys_upload_done);
      put("stat_sys_vp_phone_call", android.R.drawable.stat_sys_vp_phone_call);
      put("stat_sys_vp_phone_call_on_hold", android.R.drawable.stat_sys_vp_phone_call_on_hold);
      put("stat_sys_warning", android.R.drawable.stat_sys_warning);
      put("status_bar_item_app_background", android.R.drawable.status_bar_item_app_background);
      put("status_bar_item_background", android.R.drawable.status_bar_item_background);
      put("sym_action_call", android.R.drawable.sym_action_call);
      put("sym_action_chat", android.R.drawable.sym_action_chat);
      put("sym_action_email", android.R.drawable.sym_action_email);
      put("sym_call_incoming", android.R.drawable.sym_call_incoming);
      put("sym_call_missed", android.R.drawable.sym_call_missed);
      put("sym_call_outgoing", android.R.drawable.sym_call_outgoing);
      put("sym_contact_card", android.R.drawable.sym_contact_card);
      put("sym_def_app_icon", android.R.drawable.sym_def_app_icon);
      put("title_bar", android.R.drawable.title_bar);
      put("title_bar_tall", android.R.drawable.title_bar_tall);
      put("toast_frame", android.R.drawable.toast_frame);
      put("zoom_plate", android.R.drawable.zoom_plate);
    }
  };

  /**
   * Resolves an icon name to a drawable resource id. iconName must not be null, since trim is
   * called on it; surrounding whitespace and an optional "android.R.drawable." prefix are ignored.
   */
  static int getIcon(String iconName, Context thisContext) {
    int icon;
    String name = iconName.trim();
    if(name.startsWith("android.R.drawable.")) {
      // The prefix is 19 characters long, so substring(19) keeps what follows it: "
      // android.R.drawable.ic_menu_send " trims to "android.R.drawable.ic_menu_send" and becomes
      // "ic_menu_send".
      name = name.substring(19);
    }
    // ic_launcher is not a key in IconIds; it selects the app's own icon from its ApplicationInfo.
    // The prefix is stripped first, so "android.R.drawable.ic_launcher" also lands here.
    if(name.equals("ic_launcher")) {
      icon = thisContext.getApplicationInfo().icon;
    } else {
      // get returns null for a name absent from the map, which is what the next check catches.
      Integer id = IconIds.get(name);
      if(id == null) {
        // Unknown names, including an empty one, yield title_bar, so callers get a usable resource
        // id instead of an error.
        icon = android.R.drawable.title_bar;
      } else {
        icon = id.intValue();
      }
    }
    return(icon);

  }

  /**
   * Tests whether a path names a file in the app's assets by trying to open it. Null, empty or
   * whitespace-only paths return false without touching the AssetManager; other paths are trimmed
   * first, so " img/a.png " checks "img/a.png".
   */
  static boolean assetFileExists(Context context, String pathInAssetsDir) {
    boolean exists = false;
    if(pathInAssetsDir != null) {
      String path = pathInAssetsDir.trim();
      if(!path.isEmpty()) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
          // Opening is the whole test: success means the asset exists, while an IOException, for
          // instance for a missing file, leaves exists false and is only logged.
          inputStream = assetManager.open(path);
          if(inputStream != null) {
            Log.d(LOG_TAG, "Asset file exists: " + path);
            exists = true;
          }
        } catch(IOException e) {
          Log.d(LOG_TAG, "Asset not existing: " + path);
        } finally {
          // The stream is opened only to probe, so finally closes it on both paths; an error while
          // closing is ignored and does not change the result.
          if(inputStream != null) {
            try {
              inputStream.close();
            } catch(IOException e) {}
          }
        }
      }
    }
    return(exists);
  }
  
  /**
   * Loads an image either from external storage or from the assets and returns null when it cannot
   * be read or decoded. filePath must not be null, since contains is called on it.
   */
  static Bitmap getBitmap(Context context, String filePath) {
    Bitmap bitmap = null;
    if(filePath.contains("/sdcard/")) {
      // Environment.getExternalStorageDirectory gives the root of the primary shared storage,
      // which stands in for the "/sdcard/" part of the path.
      File sdcard = Environment.getExternalStorageDirectory();
      // Every "/sdcard/" in the path is replaced with that root plus a slash, so with the root at
      // /storage/emulated/0 the path /sdcard/icons/bell.png becomes
      // /storage/emulated/0/icons/bell.png. decodeFile returns null rather than throwing when the
      // file is missing or not an image.
      filePath = filePath.replace("/sdcard/", sdcard+"/");
      File image = new File(filePath);
      bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());   
    } else {
      AssetManager assetManager = context.getAssets();
      try {
        // Any path without "/sdcard/" is treated as relative to the assets folder. An IOException
        // on open leaves the bitmap null.
        InputStream stream = assetManager.open(filePath);
        // decodeStream returns null for data it cannot decode, so an existing asset can still
        // yield a null bitmap.
        bitmap = BitmapFactory.decodeStream(stream);
        stream.close();
      } catch(IOException e) {}
    }    
    return bitmap;      
  }

  /**
   * Registers a channel under channelID so notifications built with that ID can be shown on
   * Android 8.0 (API 26) and later. On older versions the method does nothing, since channels do
   * not exist there.
   */
  static void createNotificationChannel(Context context, String channelID, String channelName, String channelDescription) {
    // With IMPORTANCE_MIN the channel's notifications make no sound and do not pop up, staying low
    // in the notification shade.
    int importance = NotificationManager.IMPORTANCE_MIN;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel mChannel = new NotificationChannel(channelID, channelName, importance);
      mChannel.setDescription(channelDescription);
  
      // Register the channel with the system.
  
      NotificationManager notificationManager = (NotificationManager) 
          context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Creating a channel whose ID already exists does not add a second one, so repeating this
      // call with the same ID leaves a single channel.
      notificationManager.createNotificationChannel(mChannel);
    }
  }

  /**
   * Builds but does not post a notification on channelID. className and smallIconPath must not be
   * null, since isEmpty is called on both; on Android 8.0 and later the channel must already be
   * registered, for example through createNotificationChannel, or the system will not show the
   * notification.
   */
  static Notification CerateNotification(Context context, String channelID, String title, String text, String smallIconPath, int notificationIcon, String className, String startValue) {
      Intent notificationIntent = null;
      PendingIntent pendingIntent = null;
  
      // An empty className means no tap action: pendingIntent stays null and is passed as such to
      // setContentIntent below.
      if (!className.isEmpty()) {
        try {
          Log.d(LOG_TAG, "Util, className: "+className);
          // Class.forName needs a fully qualified class name. If the class cannot be loaded, the
          // exception is logged and swallowed, notificationIntent stays null, and the notification
          // is still built without a tap action.
          notificationIntent = new Intent(context, Class.forName(className));
        } catch (Exception e) {
          Log.d(LOG_TAG, "KeepAlive: Klasse nicht gefunden:" + className);
        }
  
        if (notificationIntent != null) {
          // NEW_TASK allows the activity to start from a context that is not an Activity, such as
          // a service; together with it, MULTIPLE_TASK starts a fresh task instead of bringing an
          // existing one forward; NO_ANIMATION suppresses the transition.
          notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                  Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                  Intent.FLAG_ACTIVITY_NO_ANIMATION);
          // The activity that is opened receives startValue as the string extra
          // APP_INVENTOR_START.
          notificationIntent.putExtra("APP_INVENTOR_START", startValue);
          // With request code 0 and flags 0, an existing PendingIntent for an equal intent is
          // returned unchanged, and extras do not count toward that equality, so the start value
          // stored first is the one delivered.
          pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        }
  
      }

      // The two-argument builder constructor ties the notification to channelID and is available
      // from API 26 on.
      Notification.Builder builder = new Notification.Builder(context, channelID);
      builder.setContentTitle(title);
      builder.setContentText(text);
      // setShowWhen(false) hides the timestamp shown next to the notification.
      builder.setShowWhen(false);
  
      Icon icon = null;
      // A non-empty smallIconPath is loaded through getBitmap, so it may be a /sdcard/ path or an
      // asset path such as icons/bell.png.
      if (!smallIconPath.isEmpty()) {
        Bitmap iconBitmap = Util.getBitmap(context, smallIconPath);
        // fall back to notificationIcon if the image could not be loaded
        if (iconBitmap != null) {
          icon = Icon.createWithBitmap(iconBitmap);
        }
      }
      // icon is still null when the path was empty or the image could not be loaded; only then is
      // the int resource id notificationIcon used, for example one returned by getIcon.
      if (icon == null) {
        builder.setSmallIcon(notificationIcon);
      } else {
        builder.setSmallIcon(icon);
      }
      // pendingIntent may be null here, which the builder accepts; the notification then opens
      // nothing when tapped.
      builder.setContentIntent(pendingIntent);
      // Nothing is posted here; the caller decides how the returned Notification is shown.
      Notification notification = builder.build();
      return(notification);
    }

  
}
