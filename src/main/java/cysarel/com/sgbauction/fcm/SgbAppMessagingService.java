/*
 * Receives Firebase Cloud Messaging callbacks and turns them into two effects. A refreshed device
 * token is written under the signed-in user's record in the Realtime Database. A message with a
 * notification block becomes a system notification. When the message's data also carries a
 * non-empty "imageUrl", the image is downloaded and decoded first, and a successful decode
 * switches the notification to the big-picture style; otherwise a plain text notification is
 * posted. Either kind opens MainActivity when tapped and is posted on a single channel, which is
 * created on Android O and later just before posting.
 */
package cysarel.com.sgbauction.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.ui.MainActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class SgbAppMessagingService extends FirebaseMessagingService {

    private static final String TAG = "SgbAppMessagingService";
    /**
     * The channel creation and both builders use this id, so they must stay the same string.
     */
    private static final String CHANNEL_ID = "SGB_CHANNEL";

    @Override
    public void onNewToken(String s) {
        // With no signed-in user the new token is not stored anywhere.
        FirebaseUser  firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            String userId = firebaseUser.getUid();
            DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
            // Writes to users/<uid>/appTokenDroid, replacing any token stored there before.
            rootRef.child("users").child(userId).child("appTokenDroid").setValue(s);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Data-only messages have no notification block and are ignored here.
        if (message.getNotification() != null) {
            String imageUrl = null;
            // When the data map lacks "imageUrl", get returns null and the plain notification is
            // used.
            if (message.getData().size() > 0)
                imageUrl = message.getData().get("imageUrl");
            sendNotification(message.getNotification().getTitle(), message.getNotification().getBody(), imageUrl);
        }
    }

    private void sendNotification(String title, String messageBody, String imageUrl) {

        Bitmap bitmap = null;
        // A null or empty URL skips the download, so bitmap stays null.
        if (imageUrl != null && !imageUrl.equals("")) {
            // The download runs synchronously on the calling thread. Any failure returns null,
            // which falls back to the text-only notification.
            bitmap = getBitmapfromUrl(imageUrl);
        }
        showNotification(title, messageBody, bitmap);


    }

    private void showNotification(String title, String messageBody, Bitmap bitmap) {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP removes the activities above it
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0 with the same intent, so they share one pending
        // intent, which is not one-shot so that each of them can still be tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel whose id already exists does not
        // add a second channel, so running this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder notificationBuilder;
        // The bitmap is used both as the large icon and as the expanded picture.
        // bigLargeIcon(null) hides the large icon in the expanded view, so the image is not shown
        // twice.
        if (bitmap != null) {
            //Image Notification
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notify_sgb)    //a resource for your custom small icon
                    .setColor(getResources().getColor(R.color.colorAccent))
                    .setContentTitle(title)  //the "title" value you sent in your notification
                    .setContentText(messageBody)  //ditto
                    .setAutoCancel(true)  //dismisses the notification on click
                    .setSound(defaultSoundUri)
                    .setLargeIcon(bitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null))
                    .setContentIntent(pendingIntent);
        } else {
            // Default Notification
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notify_sgb)    //a resource for your custom small icon
                    .setColor(getResources().getColor(R.color.colorAccent))
                    .setContentTitle(title)  //the "title" value you sent in your notification
                    .setContentText(messageBody)  //ditto
                    .setAutoCancel(true)  //dismisses the notification on click
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }

        // The id is the last five digits of the current millisecond time, parsed as an int in
        // 0..99999. For example, a time ending in ...04217 gives "04217", which parses to 4217.
        // Ids therefore repeat every 100 seconds, and a notify call with an id already showing
        // replaces that notification.
        String timeStamp = String.valueOf(new Date().getTime());
        String uniqueId = timeStamp.substring(timeStamp.length() - 5);
        int notificationId = Integer.valueOf(uniqueId);
        notificationManager.notify(notificationId, notificationBuilder.build());

    }


    /**
     * Opens an HTTP connection, decodes the response stream into a Bitmap and returns it. Any
     * exception is printed and turned into null. BitmapFactory also returns null when the bytes
     * are not a decodable image.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            // The stream is closed before the connection is dropped. An exception thrown earlier
            // skips both steps.
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }


}
