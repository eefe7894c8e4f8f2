/*
 * Shows a list of Section events as cards in a RecyclerView and opens a detail screen when a card
 * is tapped. Spacing is computed once from the screen size in the constructor, before any holder
 * is built, since the holder's constructor reads it. For each row, onBindViewHolder styles the
 * last row differently, shows the description, date and location icon only when present, and lays
 * out up to three images depending on how many the event has. The location icon opens the event's
 * direction link with ACTION_VIEW. Tapping the card starts EventDetaiilActivity with the whole
 * Section as an extra.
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

import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.EventDetaiilActivity;
import com.velvirix.gadhadataluka.widget.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import models.Section;
import utils.AppUtils;

public class EventAdapter  extends BaseRecyclerAdapter {
    /**
     * The caller's list itself, not a copy; its size also decides which row is styled as the last
     * one.
     */
    private List<Section> events = new ArrayList<Section>();
    private Activity activity;
    private Resources resources;
    private int screenWidth;
    private int screenHeight;

    private int verticalPaddingSmall;
    private int verticalPaddingLarge;
    /**
     * Read from resources once in the constructor and used as the plain background of every row
     * except the last.
     */
    private int boxBackgroundColor;
    private int iconMargin;
    private int cardPadding;
    private int dataPadding;
    private int iconSize;
    private int imageHeight;

    public EventAdapter(Activity activity, List<Section>events, int screenWidth, int screenHeight) {
        super(activity, events, screenWidth, screenHeight);
        this.events = events;
        this.activity = activity;
        resources = this.activity.getResources();
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        boxBackgroundColor = resources.getColor(R.color.colorBoxBg);
        computeSizes();
    }

    /**
     * Percentages of the screen, cut to int. For 1080 x 1920: verticalPaddingSmall = 20,
     * verticalPaddingLarge = 39, iconMargin = 16, cardPadding = 27, dataPadding = 33, iconSize =
     * 50, imageHeight = 438.
     */
    private void computeSizes(){
        verticalPaddingSmall = (int) (screenHeight * (1.042) / 100);
        verticalPaddingLarge = (int) (screenHeight * (2.083) / 100);
        iconMargin = (int) (screenWidth *  (1.5625)  / 100);
        cardPadding = (int) (screenWidth * 2.5 / 100);
        dataPadding = (int)(screenWidth * (3.125) / 100);
        iconSize = (int)(screenWidth * (4.688) / 100);
        imageHeight = (int)(screenWidth * (40.625)/100);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.events == null ? 0 : this.events.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter may supply a holder for this viewType; only when it returns null is an
        // event row inflated.
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder == null){
            View view = LayoutInflater.from(activity).inflate(R.layout.row_events, parent, false);
            viewHolder = new EventViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are not bound here.
        if(holder instanceof EventViewHolder){
            final Section section = events.get(position);
            EventViewHolder viewHolder = ((EventViewHolder)holder);

            // The last row gets the drawable background, loses its divider and shows the bottom
            // spacer; every other row gets the plain color. Both branches set all three views
            // because holders are recycled between positions.
            if(position == events.size() - 1){
                viewHolder.mainLayout.setBackgroundResource(R.drawable.card_background_no_header);
                viewHolder.dividerLine.setVisibility(View.GONE);
                viewHolder.bottomPadding.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.mainLayout.setBackgroundColor(boxBackgroundColor);
                viewHolder.dividerLine.setVisibility(View.VISIBLE);
                viewHolder.bottomPadding.setVisibility(View.GONE);
            }

            //set title
            viewHolder.titleView.setText(section.getTitle());

            //set description
            if(section.getDescription() != null && !section.getDescription().equals("")){
                viewHolder.descView.setText(section.getDescription());
                viewHolder.descView.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.descView.setVisibility(View.GONE);
            }

            //set time
            if(section.getEventDate() != null && !section.getEventDate().equals("")){
                // The raw date string goes through AppUtils.formatDate before it is shown; the
                // clock icon follows the text's visibility.
                viewHolder.timeView.setText(AppUtils.formatDate(section.getEventDate()));
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.timeIcon.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.timeView.setVisibility(View.GONE);
                viewHolder.timeIcon.setVisibility(View.GONE);
            }

            //set location
            if(section.getDirectionLink() != null && !section.getDirectionLink().equals("")){
                // The icon is visible only when the link is non-null and non-empty, so its click
                // listener can only fire for such events.
                viewHolder.locationIcon.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.locationIcon.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, so it always captures this position's Section
            // rather than one from an earlier use of the holder.
            viewHolder.locationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(section.getDirectionLink() != null || !section.getDirectionLink().equals("")){
                        try{
                            // The link is parsed as a URI and handed to whichever app handles
                            // ACTION_VIEW for it; any exception from parsing or starting the
                            // activity is caught and ignored, leaving the screen as it was.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(section.getDirectionLink()));
                            activity.startActivity(intent);
                        }catch (Exception e){

                        }
                    }
                }
            });


            //set images
            viewHolder.imagesLayout.setVisibility(View.GONE);
            // Every image view the branches below may show is reset to GONE first, so a recycled
            // holder does not keep images from another event. getImages() must not return null,
            // since size() is called on it.
            viewHolder.image1.setVisibility(View.GONE);
            viewHolder.singleImage.setVisibility(View.GONE);
            viewHolder.image2.setVisibility(View.GONE);
            viewHolder.moreFrame.setVisibility(View.GONE);


            // With no images nothing below runs and the whole image area stays hidden.
            if(section.getImages().size() > 0) {
                if(section.getImages().size() == 1){
                    // A single image goes into its own view; the grid layout stays hidden.
                    viewHolder.singleImage.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(section.getImages().get(0)).placeholder(R.drawable.default_image).into(viewHolder.singleImage);
                }
                else{
                    if(section.getImages().size() == 1){
                        viewHolder.singleImage.setVisibility(View.VISIBLE);
                        Glide.with(activity).load(section.getImages().get(0)).placeholder(R.drawable.default_image).into(viewHolder.singleImage);
                    }
                    else{
                        // This branch is reached with two or more images, so the first one fills
                        // image1 in the grid.
                        viewHolder.image1.setVisibility(View.VISIBLE);
                        Glide.with(activity).load(section.getImages().get(0)).placeholder(R.drawable.default_image).into(viewHolder.image1);
                    }

                    if(section.getImages().size() >= 2){
                        viewHolder.image2.setVisibility(View.VISIBLE);
                        // The second image and its separator line are shown together with the
                        // column that holds the second and third images.
                        Glide.with(activity).load(section.getImages().get(1)).placeholder(R.drawable.default_image).into(viewHolder.image2);
                        viewHolder.secondLine.setVisibility(View.VISIBLE);
                        viewHolder.secondImagesLayout.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params;
                        // Three or more items show the third image frame and give the second
                        // column a weight of 1. Exactly two items give it a weight of 2. Width is
                        // 0 and height is MATCH_PARENT, so the weight decides the width.
                        if(section.getImages().size() >= 3){
                            viewHolder.moreFrame.setVisibility(View.VISIBLE);
                            Glide.with(activity).load(section.getImages().get(2)).placeholder(R.drawable.default_image).into(viewHolder.image3);
                            // Exactly three items hide moreImagesView; more than three show it.
                            if(section.getImages().size() == 3){
                                viewHolder.moreImagesView.setVisibility(View.GONE);
                            }
                            else{
                                viewHolder.moreImagesView.setVisibility(View.VISIBLE);
                            }
                            viewHolder.thirdLine.setVisibility(View.VISIBLE);
                            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        }
                        else{
                            viewHolder.thirdLine.setVisibility(View.GONE);
                            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
                        }
                        // Replaces the column's layout params on each bind, so a recycled row
                        // switches cleanly between the two-image and three-or-more layouts.
                        viewHolder.secondImagesLayout.setLayoutParams(params);
                    }
                    else{
                        // Keeps the second column hidden when fewer than two images reach this
                        // point.
                        viewHolder.secondLine.setVisibility(View.GONE);
                        viewHolder.secondImagesLayout.setVisibility(View.GONE);
                    }

                    // The grid is made visible only after its children are set up.
                    viewHolder.imagesLayout.setVisibility(View.VISIBLE);
                }
            }

            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Intent intent = new Intent(activity, EventDetaiilActivity.class);
                    // The whole Section goes into the intent under the key "event_data" for the
                    // detail screen to read.
                    intent.putExtra("event_data", section);
                    activity.startActivity(intent);
                    // Called right after startActivity so the new screen slides in from the right
                    // and this one slides out to the left.
                    activity.overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

        }
    }


    /**
     * Finds each view once per inflated row and applies the screen-derived sizes then, so binding
     * only sets content and visibility.
     */
    private class EventViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainLayout;
        TextView titleView;
        TextView descView;
        ImageView locationIcon;
        ImageView timeIcon;
        TextView timeView;
        ImageView singleImage;
        LinearLayout imagesLayout;
        ImageView image1;
        LinearLayout secondImagesLayout;
        ImageView image2;
        ImageView image3;
        TextView moreImagesView;
        FrameLayout moreFrame;
        View secondLine;
        View thirdLine;
        View dividerLine;
        View bottomPadding;

        EventViewHolder(View itemView) {
            super(itemView);

            mainLayout =  (LinearLayout) itemView.findViewById(R.id.layout_main);
            mainLayout.setPadding(dataPadding,  verticalPaddingSmall, dataPadding,  verticalPaddingSmall);

            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            titleView.setPadding(0, verticalPaddingSmall / 2, 0, 0);

            descView = (TextView) itemView.findViewById(R.id.txt_desc);
            descView.setPadding(0, verticalPaddingLarge, 0, 0);

            locationIcon = (ImageView) itemView.findViewById(R.id.img_location);
            // The location icon is a square tap target larger than the icon, with iconMargin
            // padding on all sides. For 1080 wide: 50 + 33 + 16 / 2 = 91 pixels a side, with 16
            // padding, leaving 59 for the drawing.
            locationIcon.getLayoutParams().width = iconSize + dataPadding+ iconMargin / 2;
            locationIcon.getLayoutParams().height = iconSize + dataPadding + iconMargin / 2;
            locationIcon.setPadding(iconMargin, iconMargin,iconMargin ,iconMargin);

            timeIcon = (ImageView) itemView.findViewById(R.id.img_time);
            timeIcon.getLayoutParams().width = iconSize;
            timeIcon.getLayoutParams().height = iconSize;
            timeView = (TextView)itemView.findViewById(R.id.txt_time);
            // Top and bottom padding add both vertical sizes, e.g. 39 + 20 = 59 on a
            // 1920-pixel-high screen.
            timeView.setPadding(iconMargin, verticalPaddingLarge+ verticalPaddingSmall, cardPadding, verticalPaddingLarge + verticalPaddingSmall);

            singleImage = (ImageView) itemView.findViewById(R.id.img_1_only);
            singleImage.setPadding(0, verticalPaddingLarge, 0, 0);

            imagesLayout = (LinearLayout) itemView.findViewById(R.id.layout_images);
            // The image area is tall enough for the image height plus three data paddings plus its
            // own top padding, e.g. 438 + 3 × 33 + 39 = 576 for 1080 x 1920.
            imagesLayout.getLayoutParams().height = imageHeight + dataPadding + dataPadding + dataPadding + verticalPaddingLarge;
            imagesLayout.setPadding(0, verticalPaddingLarge, 0, 0);

            image1 = (ImageView) itemView.findViewById(R.id.img_1);
            secondImagesLayout = (LinearLayout) itemView.findViewById(R.id.layout_second_images);
            image2 = (ImageView) itemView.findViewById(R.id.img_2);
            image3 = (ImageView) itemView.findViewById(R.id.img_3);
            moreImagesView = (TextView) itemView.findViewById(R.id.txt_more_images);
            moreFrame = (FrameLayout) itemView.findViewById(R.id.frame_more);
            secondLine = itemView.findViewById(R.id.line_second_image);
            thirdLine = itemView.findViewById(R.id.line_third_image);
            dividerLine = itemView.findViewById(R.id.view_line);

            bottomPadding = itemView.findViewById(R.id.bottom_padding);
            // The spacer shown only under the last row is verticalPaddingSmall high.
            bottomPadding.getLayoutParams().height = verticalPaddingSmall;
        }
    }
}
