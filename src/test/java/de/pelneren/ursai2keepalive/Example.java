/*
 * Builds and posts one notification through Util, then reads it back from the notification manager
 * and prints what Android actually holds. Settings come from system properties with defaults, so
 * one run can try other channels, icons or target classes. The channel is created first, then the
 * icon resource is resolved and the small-icon asset is checked, and both go into the
 * notification. After posting, each active notification is looked up again, with its channel,
 * title, text, small icon kind and tap intent.
 */
package de.pelneren.ursai2keepalive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host app's part, run under Robolectric: creates the channel, builds the notification with
 * Util, posts it and prints what was posted. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

  @Test
  public void run() {
    Context context = RuntimeEnvironment.getApplication();
    // Each setting is a -D system property with a fallback, so -Dtitle=Hi makes the title "Hi" and
    // leaving it unset gives "Keep alive".
    String channelID = System.getProperty("channel", "keepalive");
    String title = System.getProperty("title", "Keep alive");
    String text = System.getProperty("text", "The app keeps running");
    String iconName = System.getProperty("icon", "ic_launcher");
    String smallIconPath = System.getProperty("smallIcon", "icon.png");
    String className = System.getProperty("className", "android.app.Activity");
    String startValue = System.getProperty("startValue", "started from the notification");

    // The channel must be registered before posting, because the notification names channelID and
    // the read-back later looks the channel up by that id.
    Util.createNotificationChannel(context, channelID, "Keep alive", "Keeps the app alive");
    int notificationIcon = Util.getIcon(iconName, context);
    System.out.println("icon name " + iconName + " -> resource " + notificationIcon);
    System.out.println("small icon path " + smallIconPath + " is an asset: " + Util.assetFileExists(context, smallIconPath));
    Notification notification = Util.CerateNotification(context, channelID, title, text,
        smallIconPath, notificationIcon, className, startValue);
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    // Posting again with id 1 replaces the earlier notification, so repeated runs leave one entry.
    manager.notify(1, notification);

    // Robolectric's manager keeps what was posted, so this loop reads back exactly what Util
    // built.
    for(StatusBarNotification posted : manager.getActiveNotifications()) {
      Notification n = posted.getNotification();
      NotificationChannel channel = manager.getNotificationChannel(n.getChannelId());
      System.out.println("posted on channel " + channel.getId() + " (" + channel.getName() + ": " + channel.getDescription() + ")");
      System.out.println("title: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
      System.out.println("text: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
      Icon small = n.getSmallIcon();
      // A bitmap icon means the smallIconPath image was used; a resource icon means Util fell back
      // to notificationIcon.
      if(small.getType() == Icon.TYPE_BITMAP) {
        System.out.println("small icon: bitmap " + small.getBitmap().getWidth() + "x" + small.getBitmap().getHeight());
      } else {
        System.out.println("small icon: resource " + small.getResId());
      }
      // Util leaves the tap action out when className does not name a loadable class.
      if(n.contentIntent == null) {
        System.out.println("tap action: none");
      } else {
        // shadowOf exposes the Intent the PendingIntent was made from, which the real
        // PendingIntent does not reveal.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        System.out.println("tap action: starts " + tap.getComponent().getClassName() + " with APP_INVENTOR_START=" + tap.getStringExtra("APP_INVENTOR_START"));
      }
    }
  }
}
