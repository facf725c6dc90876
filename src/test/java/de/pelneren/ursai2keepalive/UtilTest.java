/*
 * Robolectric unit tests that pin down how Util behaves on the application context. They cover
 * icon-name lookup and its fallbacks, asset checks, bitmap loading from external storage and from
 * assets, channel creation, and notification building. Native graphics mode lets bitmaps be
 * encoded and decoded with real sizes, so width and height checks hold. Several tests rely on an
 * asset named icon.png being present and on missing.png being absent.
 */
package de.pelneren.ursai2keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {

  /**
   * JUnit makes a new instance for each test, so each test gets the application context fresh.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void getIconResolvesNamesInTheTable() {
    assertEquals(android.R.drawable.ic_menu_save, Util.getIcon("ic_menu_save", context));
    // Surrounding spaces and the full android.R.drawable. prefix must resolve to the same id as
    // the bare name.
    assertEquals(android.R.drawable.ic_menu_save, Util.getIcon(" android.R.drawable.ic_menu_save ", context));
    assertEquals(android.R.drawable.dark_header, Util.getIcon("dark_header", context));
    assertEquals(android.R.drawable.star_big_on, Util.getIcon("star_big_on", context));
    assertEquals(android.R.drawable.star_off, Util.getIcon("star_off", context));
  }

  @Test
  public void getIconGivesLauncherIconAndFallsBackToTitleBar() {
    // "ic_launcher" maps to the platform default app icon, and an unknown name gives title_bar
    // rather than zero or an exception.
    assertEquals(android.R.drawable.sym_def_app_icon, Util.getIcon("ic_launcher", context));
    assertEquals(android.R.drawable.title_bar, Util.getIcon("no_such_icon", context));
  }

  @Test
  public void assetFileExistsOnlyForAnAssetThatOpens() {
    assertTrue(Util.assetFileExists(context, "icon.png"));
    assertFalse(Util.assetFileExists(context, "missing.png"));
    // Blank and null names must give false instead of throwing.
    assertFalse(Util.assetFileExists(context, "  "));
    assertFalse(Util.assetFileExists(context, null));
  }

  @Test
  public void getBitmapReadsExternalStorageAndAssets() throws Exception {
    // Width 3 and height 2 differ, so a swapped read would fail the size checks.
    Bitmap written = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
    try(FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "stored.png"))) {
      written.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The test expects a path starting with /sdcard to be read from the external storage directory
    // where the file was just written.
    Bitmap stored = Util.getBitmap(context, "/sdcard/stored.png");
    assertEquals(3, stored.getWidth());
    assertEquals(2, stored.getHeight());
    // A name without that prefix is read from the assets, and the icon.png asset is 4 pixels wide.
    assertEquals(4, Util.getBitmap(context, "icon.png").getWidth());
  }

  @Test
  public void getBitmapGivesNullForAMissingFile() {
    // A missing file yields null on both paths rather than an exception.
    assertNull(Util.getBitmap(context, "/sdcard/missing.png"));
    assertNull(Util.getBitmap(context, "missing.png"));
  }

  @Test
  public void createNotificationChannelRegistersAMinimalChannel() {
    Util.createNotificationChannel(context, "keepalive", "Keep alive", "Desc");
    NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel("keepalive");
    assertEquals("Keep alive", channel.getName());
    assertEquals("Desc", channel.getDescription());
    // Minimum importance keeps the keep-alive notification as quiet as the platform allows.
    assertEquals(NotificationManager.IMPORTANCE_MIN, channel.getImportance());
  }

  @Test
  public void cerateNotificationBuildsTitleTextAndImageIcon() {
    Notification n = Util.CerateNotification(context, "keepalive", "Title", "Text", "icon.png",
        android.R.drawable.star_on, "", "start");
    assertEquals("keepalive", n.getChannelId());
    assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // Show-when is off, so the notification shows no timestamp.
    assertFalse(n.extras.getBoolean(Notification.EXTRA_SHOW_WHEN));
    // icon.png exists as an asset, so its image wins over the resource id passed in.
    assertEquals(Icon.TYPE_BITMAP, n.getSmallIcon().getType());
  }

  @Test
  public void cerateNotificationFallsBackToTheIconResource() {
    // missing.png is not an asset, so the icon falls back to the star_on resource.
    Notification n = Util.CerateNotification(context, "keepalive", "Title", "Text", "missing.png",
        android.R.drawable.star_on, "", "start");
    assertEquals(Icon.TYPE_RESOURCE, n.getSmallIcon().getType());
    assertEquals(android.R.drawable.star_on, n.getSmallIcon().getResId());
  }

  @Test
  public void cerateNotificationStartsALoadableClass() {
    // An empty small-icon path goes with a class that loads on the test classpath, so only the tap
    // action is under test.
    Notification n = Util.CerateNotification(context, "keepalive", "Title", "Text", "",
        android.R.drawable.star_on, "android.app.Activity", "start");
    assertNotNull(n.contentIntent);
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals("android.app.Activity", tap.getComponent().getClassName());
    assertEquals("start", tap.getStringExtra("APP_INVENTOR_START"));
    int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION;
    // Masking with the three flags lets other flags pass while requiring these three to be set.
    assertEquals(flags, tap.getFlags() & flags);
  }

  @Test
  public void cerateNotificationHasNoTapActionWithoutALoadableClass() {
    // Both an empty class name and one that cannot be loaded must leave contentIntent null.
    assertNull(Util.CerateNotification(context, "keepalive", "Title", "Text", "",
        android.R.drawable.star_on, "", "start").contentIntent);
    assertNull(Util.CerateNotification(context, "keepalive", "Title", "Text", "",
        android.R.drawable.star_on, "no.such.Activity", "start").contentIntent);
  }
}
