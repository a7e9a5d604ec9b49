/*
 * Shows one cached question image enlarged, with a button that closes the screen. The image comes
 * from the "questions" folder under the main activity's cache directory and is named by the
 * "imageName" extra. It is set only when that name is non-blank, resolves inside the folder and
 * the file exists; otherwise no drawable is set.
 */
package com.ralnoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class ImageDialog extends Activity {
    /**
     * Canonical paths resolve ".." and links before the prefix test. The trailing separator stops
     * a sibling such as "questions2/a.png" from matching "questions/", and a resolution failure
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enlarge_image_layout);
        Intent oIntent = getIntent();
        String imageName = oIntent.getStringExtra("imageName");
        if (imageName != null && imageName.trim().length() > 0) {
            MDPracticeDrivingTestActivity activityInstance = MDPracticeDrivingTestActivity.getInstance();
            File cacheDir = activityInstance.getCacheDir();
            File questionsDir = new File(cacheDir, "questions");
            File imageFile = new File(questionsDir, imageName);
            if (isInsideDir(questionsDir, imageFile) && imageFile.exists()) {
                Drawable d = Drawable.createFromPath(imageFile.getAbsolutePath());
                ImageView enlargeImage = (ImageView)findViewById(R.id.enlarge_image);
                enlargeImage.setImageDrawable(d);
            }
        }

        findViewById(R.id.dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
