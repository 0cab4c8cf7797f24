/*
 * Creates a Notification.Builder tied to a channel id; that constructor needs API 26.
 */
package app.training;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders
{
    public static Notification.Builder createBuilder(Context ctx, String chId) {
        return new Notification.Builder(ctx, chId);
    }
}
