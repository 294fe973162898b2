package ch.belletro.tdr.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.belletro.tdr.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pictures, one a page. imagesUrlArray holds URLs, or file paths when local is true.
 */
public class GalleryActivity extends Activity {

    private ViewPager galleryViewPager;
    private ArrayList<String> imagesUrlArray;
    private Boolean local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        imagesUrlArray = getIntent().getStringArrayListExtra("imagesUrlArray");
        local = getIntent().getBooleanExtra("local", false);

        galleryViewPager = (ViewPager) findViewById(R.id.galleryViewPager);
        galleryViewPager.setAdapter(new GalleryAdapter(this));
    }

    public class GalleryAdapter extends PagerAdapter {

        private final Context context;

        public GalleryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return imagesUrlArray.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            ImageView imageView = new ImageView(context);

            RequestCreator request;
            if (local) {
                request = Picasso.with(context).load(new File(imagesUrlArray.get(position)));
            } else {
                request = Picasso.with(context).load(imagesUrlArray.get(position));
            }
            request.fit().centerInside()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder_broken_image)
                    .into(imageView);

            collection.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((ImageView) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
