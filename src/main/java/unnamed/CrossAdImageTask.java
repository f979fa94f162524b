/*
 * Downloads one cross-promotion image in the background and stores it in preferences as Base64
 * text of PNG bytes. imageIndex chooses which configured URL is fetched. onPostExecute passes
 * either "success" or the no-connection message to the subclass's onTaskCompleted. Any
 * IOException, including bytes that do not decode as an image, leaves the result null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.meldarex.loop.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class CrossAdImageTask extends ServerTask {

    public static String callRequestedType = "CallRequested";
    private int imageIndex = 0;
    private Context context;
    private Bitmap image;

    public CrossAdImageTask(Context context, int imageIndex) {
        this.context = context;
        this.imageIndex = imageIndex;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = null;
        try {
            URL url;
            // Index 0 picks the first URL and 1 the second; any other value, negatives included,
            // picks the third.
            if (imageIndex == 0)
                url = new URL(context.getString(R.string.getCrossAdFirstImageURL));
            else if (imageIndex == 1)
                url = new URL(context.getString(R.string.getCrossAdSecondImageURL));
            else
                url = new URL(context.getString(R.string.getCrossAdThirdImageURL));

            URLConnection connection = url.openConnection();
            InputStream is = connection.getInputStream();
            // decodeStream returns null instead of throwing on bytes that are not an image. The
            // check below turns that case into an IOException, so it takes the failure path.
            image = BitmapFactory.decodeStream(is);
            is.close();
            if (image == null)
                throw new IOException("Not an image: " + url);

            // Saving image in an encoded string to be used when needed again
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the stored bytes.
            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
            final byte[] imageBytes = baos.toByteArray();
            final String imageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            AppPreferences.getInstance(context).setFirstImageString(imageString);

            result = "success";
        } catch (IOException ex) {
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result covers both network and decode failures. Subclasses get the no-connection
        // string for either one and cannot tell them apart.
        if (result != null) {
            onTaskCompleted(result);
        } else {
            onTaskCompleted(context.getString(R.string.no_internet_connection));
        }
    }
}
