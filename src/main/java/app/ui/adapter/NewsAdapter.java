/*
 * Shows Listing news items in a RecyclerView. Each row holds a title, an optional description, a
 * relative time from AppUtils.timeAgo, up to three thumbnails loaded with Glide and an optional
 * play button. View creation first asks BaseRecyclerAdapter for a holder and inflates a news row
 * only when that call returns null. Paddings and sizes are computed once from the base width and
 * height and set on each holder when it is built. Binding then decides per item which image views
 * and spacing to show. Tapping a row opens NewsDetaiilActivity with the listing as the "news_data"
 * extra.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.NewsDetaiilActivity;
import com.velvirix.gadhadataluka.widget.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;

import models.Listing;

import utils.AppUtils;

import java.util.List;

public class NewsAdapter extends BaseRecyclerAdapter {
    private List<Listing> newsItems;

    private Activity activity;

    private Resources resources;

    private int baseWidth;
    private int baseHeight;

    private int smallPadding;
    private int mediumPadding;
    private int largePadding;

    private int horizontalSmall;
    private int horizontalMedium;
    private int horizontalLarge;
    private int horizontalXLarge;
    private int horizontalXXLarge;

    private int imageHeight;

    /**
     * The base class receives the same list and sizes. This class keeps its own references for
     * counting and binding.
     */
    public NewsAdapter(Activity activity, List<Listing> newsItems, int baseWidth, int baseHeight) {
        super(activity, newsItems, baseWidth, baseHeight);
        this.newsItems = newsItems;
        this.activity = activity;
        resources = activity.getResources();
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        computeDimensions();
    }

    // Paddings and sizes as percentages of the given width and height
    private void computeDimensions() {
        // Vertical values follow the base height: for 1920 they are 20, 32 and 39 (from 39.99,
        // truncated).
        smallPadding = (int) (baseHeight * 1.042 / 100);
        mediumPadding = (int) (baseHeight * 1.667 / 100);
        largePadding = (int) (baseHeight * 2.083 / 100);

        // Horizontal values follow the base width: for 1080 they are 10, 16, 27, 33 and 50.
        horizontalSmall = (int) (baseWidth * 0.938 / 100);
        horizontalMedium = (int) (baseWidth * 1.5625 / 100);
        horizontalLarge = (int) (baseWidth * 2.5 / 100);
        horizontalXLarge = (int) (baseWidth * 3.125 / 100);
        horizontalXXLarge = (int) (baseWidth * 4.688 / 100);

        // About 40.6% of the width, 438 pixels for a base width of 1080. It is used only for the
        // fixed height of the image grid.
        imageHeight = (int) (baseWidth * 40.625 / 100);
    }

    @Override
    public int getItemCount() {
        return newsItems == null ? 0 : newsItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any non-null holder from the base class is returned as is. onBindViewHolder below binds
        // only NewsViewHolder instances and does nothing for other holders.
        RecyclerView.ViewHolder vh = super.onCreateViewHolder(parent, viewType);
        if (vh == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_news, parent, false);
            vh = new NewsViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NewsViewHolder) {
            // Reads newsItems by index, so position must stay within the count that getItemCount
            // reported.
            final Listing listing = newsItems.get(position);
            NewsViewHolder viewHolder = (NewsViewHolder) holder;

            // Only the first row has top padding, so consecutive rows are separated by one
            // smallPadding: the bottom padding of the row above.
            if (position == 0) {
                viewHolder.layoutMain.setPadding(horizontalLarge, smallPadding, horizontalLarge, smallPadding);
            } else {
                viewHolder.layoutMain.setPadding(horizontalLarge, 0, horizontalLarge, smallPadding);
            }

            viewHolder.txtNewsTitle.setText(listing.getTitle());

            // A null or empty description hides the description view rather than showing a blank
            // line.
            if (listing.getDescription() != null && !listing.getDescription().equals("")) {
                viewHolder.txtNewsDesc.setVisibility(View.VISIBLE);
                viewHolder.txtNewsDesc.setText(listing.getDescription());
            } else {
                viewHolder.txtNewsDesc.setVisibility(View.GONE);
            }

            viewHolder.txtTime.setText(AppUtils.timeAgo(listing.getAddedAt()));

            // Every image view starts hidden on each bind because holders are recycled; only the
            // views the image count needs are shown again.
            viewHolder.layoutImages.setVisibility(View.GONE);
            viewHolder.img1.setVisibility(View.GONE);
            viewHolder.img1Only.setVisibility(View.GONE);
            viewHolder.img2.setVisibility(View.GONE);
            viewHolder.frameMore.setVisibility(View.GONE);
            // With no images the image area stays hidden. One shows img1Only alone; two or more
            // use the grid that starts with img1.
            if (listing.getImages().size() > 0) {
                // layoutImages stays hidden in this branch; only img1Only is made visible.
                if (listing.getImages().size() == 1) {
                    viewHolder.img1Only.setVisibility(View.VISIBLE);
                    // default_image is shown in the view while Glide loads the URL.
                    Glide.with(activity)
                            .load(listing.getImages().get(0))
                            .placeholder(R.drawable.default_image)
                            .into(viewHolder.img1Only);


                } else {
                    if (listing.getImages().size() == 1) {
                        viewHolder.img1Only.setVisibility(View.VISIBLE);
                        Glide.with(activity)
                                .load(listing.getImages().get(0))
                                .placeholder(R.drawable.default_image)
                                .into(viewHolder.img1Only);
                    } else {
                        // In the grid path the first image goes into img1.
                        viewHolder.img1.setVisibility(View.VISIBLE);
                        Glide.with(activity)
                                .load(listing.getImages().get(0))
                                .placeholder(R.drawable.default_image)
                                .into(viewHolder.img1);
                    }

                    // The second column holds img2. With three or more images it also holds img3 in
                    // frameMore at weight 1; with exactly two, img2 fills the column at weight 2.
                    if (listing.getImages().size() >= 2) {
                        viewHolder.img2.setVisibility(View.VISIBLE);
                        Glide.with(activity)
                                .load(listing.getImages().get(1))
                                .placeholder(R.drawable.default_image)
                                .into(viewHolder.img2);
                        viewHolder.lineSecondImage.setVisibility(View.VISIBLE);
                        viewHolder.layoutSecondImages.setVisibility(View.VISIBLE);

                        // For example, five images show img1, img2 and img3 with txtMoreImages
                        // visible. Images after the third are not loaded here.
                        if (listing.getImages().size() >= 3) {
                            viewHolder.frameMore.setVisibility(View.VISIBLE);
                            Glide.with(activity)
                                    .load(listing.getImages().get(2))
                                    .placeholder(R.drawable.default_image)
                                    .into(viewHolder.img3);
                            if (listing.getImages().size() == 3) {
                                viewHolder.txtMoreImages.setVisibility(View.GONE);
                            } else {
                                viewHolder.txtMoreImages.setVisibility(View.VISIBLE);
                            }
                            viewHolder.lineThirdImage.setVisibility(View.VISIBLE);

                            // A new LayoutParams object is set each time, so the weight always
                            // matches the current image count.
                            viewHolder.layoutSecondImages.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                        } else {
                            // With exactly two images the third-image divider is hidden, and
                            // frameMore stays hidden from the reset at the top of the bind.
                            viewHolder.lineThirdImage.setVisibility(View.GONE);

                            viewHolder.layoutSecondImages.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f));
                        }


                    } else {
                        viewHolder.lineSecondImage.setVisibility(View.GONE);
                        viewHolder.layoutSecondImages.setVisibility(View.GONE);
                    }

                    // The grid container is made visible only here, that is, for two or more
                    // images.
                    viewHolder.layoutImages.setVisibility(View.VISIBLE);
                }
            }

            // putExtra needs Listing to be Parcelable or Serializable. The detail screen receives
            // the whole listing rather than its index.
            viewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, NewsDetaiilActivity.class);
                    intent.putExtra("news_data", listing);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            // The play button appears only for a non-empty getVideo(), which is parsed as the URI
            // to open.
            if (listing.getVideo() != null && !listing.getVideo().equals("")) {
                viewHolder.imgPlay.setVisibility(View.VISIBLE);
                viewHolder.imgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception while parsing the URI or starting the viewer, such as no
                        // installed app handling ACTION_VIEW for it, is caught and shown as a long
                        // toast instead of ending the app.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(listing.getVideo()));
                            activity.startActivity(intent);
                        } catch (Exception exp) {
                            Toast.makeText(activity, resources.getString(R.string.alert_something_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // Hiding the button on each bind stops a recycled row from showing the previous
                // item's play button. A GONE view takes no taps, so its old listener cannot fire.
                viewHolder.imgPlay.setVisibility(View.GONE);
            }
        }
    }

    private class NewsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutMain;

        LinearLayout layoutData;

        TextView txtNewsTitle;

        ImageView img1Only;
        LinearLayout layoutImages;
        ImageView img1;
        LinearLayout layoutSecondImages;
        ImageView img2;
        ImageView img3;
        TextView txtMoreImages;
        FrameLayout frameMore;
        View lineSecondImage;
        View lineThirdImage;

        TextView txtNewsDesc;

        LinearLayout layoutYoutube;
        ImageView imgPlay;

        TextView txtTime;

        /**
         * Sizes set here stay with the holder across rebinds. onBindViewHolder changes only the
         * outer padding, visibility and content.
         */
        NewsViewHolder(View view) {
            super(view);

            layoutMain = (LinearLayout) view.findViewById(R.id.layout_main);
            layoutMain.setPadding(horizontalLarge, smallPadding, horizontalLarge, smallPadding);

            layoutData = (LinearLayout) view.findViewById(R.id.layout_data);
            layoutData.setPadding(horizontalXLarge, largePadding, horizontalXLarge, largePadding);

            txtNewsTitle = (TextView) view.findViewById(R.id.txt_news_title);

            img1Only = (ImageView) view.findViewById(R.id.img_1_only);
            img1Only.setPadding(0, largePadding, 0, 0);

            layoutImages = (LinearLayout) view.findViewById(R.id.layout_images);
            // The fixed height covers the image height, three horizontalXLarge steps and the top
            // padding. With a 1080 by 1920 base that is 438 + 3 * 33 + 39 = 576 pixels.
            layoutImages.getLayoutParams().height = imageHeight + horizontalXLarge + horizontalXLarge + horizontalXLarge + largePadding;
            layoutImages.setPadding(0, largePadding, 0, 0);

            img1 = (ImageView) view.findViewById(R.id.img_1);
            layoutSecondImages = (LinearLayout) view.findViewById(R.id.layout_second_images);
            img2 = (ImageView) view.findViewById(R.id.img_2);
            img3 = (ImageView) view.findViewById(R.id.img_3);
            txtMoreImages = (TextView) view.findViewById(R.id.txt_more_images);
            frameMore = (FrameLayout) view.findViewById(R.id.frame_more);
            lineSecondImage = view.findViewById(R.id.line_second_image);
            lineThirdImage = view.findViewById(R.id.line_third_image);

            txtNewsDesc = (TextView) view.findViewById(R.id.txt_news_desc);
            txtNewsDesc.setPadding(0, largePadding, 0, 0);

            layoutYoutube = (LinearLayout) view.findViewById(R.id.layout_youtube);
            // The top padding is the difference of two vertical sizes, 32 - 20 = 12 for a base
            // height of 1920.
            layoutYoutube.setPadding(0, mediumPadding - smallPadding, 0, 0);

            imgPlay = (ImageView) view.findViewById(R.id.img_play);
            // The play button is square. For a base width of 1080 each side is 50 + 33 + 16 / 2 =
            // 91 pixels, with padding 10 at the sides and 16 at top and bottom.
            imgPlay.getLayoutParams().width = horizontalXXLarge + horizontalXLarge + horizontalMedium / 2;
            imgPlay.getLayoutParams().height = horizontalXXLarge + horizontalXLarge + horizontalMedium / 2;
            imgPlay.setPadding(horizontalSmall, horizontalMedium, horizontalSmall, horizontalMedium);

            txtTime = (TextView) view.findViewById(R.id.txt_time);
            txtTime.setPadding(0, smallPadding, 0, smallPadding);
        }
    }
}
