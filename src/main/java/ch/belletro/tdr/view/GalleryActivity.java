package ch.belletro.tdr.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import ch.belletro.tdr.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pictures, one a page. imagesUrlArray holds URLs, or file paths when local is true.
 */
public class GalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        ArrayList<String> imagesUrlArray = getIntent().getStringArrayListExtra("imagesUrlArray");
        // File paths are handed to the pages as file URLs
        if (getIntent().getBooleanExtra("local", false)) {
            for (int i = 0; i < imagesUrlArray.size(); i++) {
                imagesUrlArray.set(i, Uri.fromFile(new File(imagesUrlArray.get(i))).toString());
            }
        }

        ViewPager galleryViewPager = findViewById(R.id.galleryViewPager);
        galleryViewPager.setAdapter(new DetailActivity.GalleryAdapter(this, imagesUrlArray));
    }
}
