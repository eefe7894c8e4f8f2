/*
 * Shows Place entries as person rows in a RecyclerView, each with a circular profile picture, a
 * name, a village and an optional position line. A Place whose isHeader() is true also shows a
 * village heading in its row. Dimensions are computed from the base width and height once in the
 * constructor and applied when a holder is built. Binding sets the content and the outer row
 * padding. Rows have no click handling.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import models.Place;

import java.util.List;

public class SpecialPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private List<Place> specialPersons;
    private int baseWidth;
    private int baseHeight;
    private Activity activity;
    private int verticalSpacing;
    private int verticalSpacingLarge;
    private int smallPadding;
    private int mediumPadding;
    private int largePadding;
    private int profileImageSize;

    public SpecialPersonAdapter(Activity activity, List<Place> specialPersons, int baseWidth, int baseHeight) {
        this.specialPersons = specialPersons;
        this.activity = activity;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        // Must run before any holder is created, since SpecialPersonViewHolder reads these values
        // in its constructor.
        computeDimensions();
    }

    // Paddings and sizes as percentages of the given width and height
    private void computeDimensions() {
        // With a base height of 1920: verticalSpacing 20 and verticalSpacingLarge 39 (from 39.99,
        // truncated).
        verticalSpacing = (int) (baseHeight * 1.042 / 100);
        verticalSpacingLarge = (int) (baseHeight * 2.083 / 100);

        // With a base width of 1080: smallPadding 6 (from 6.75), mediumPadding 27 and largePadding
        // 33.
        smallPadding = (int) (baseWidth * 0.625 / 100);
        mediumPadding = (int) (baseWidth * 2.5 / 100);
        largePadding = (int) (baseWidth * 3.125 / 100);

        // Integer arithmetic that multiplies first, so 1080 gives exactly 270. Dividing first
        // would give 1080 / 100 * 25 = 250.
        profileImageSize = 25 * baseWidth / 100;
    }

    @Override
    public int getItemCount() {
        return specialPersons == null ? 0 : specialPersons.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_special_person, parent, false);
        return new SpecialPersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SpecialPersonViewHolder) {
            final Place place = specialPersons.get(position);
            SpecialPersonViewHolder viewHolder = (SpecialPersonViewHolder) holder;
            // Only the first row gets top padding, with half of mediumPadding on each side. This
            // replaces the padding set when the holder was created.
            if (position == 0)
                viewHolder.layoutMain.setPadding(mediumPadding / 2, verticalSpacing, mediumPadding / 2, verticalSpacing);
            else
                viewHolder.layoutMain.setPadding(mediumPadding / 2, 0, mediumPadding / 2, verticalSpacing);

            // The header shows getVillage() only when isHeader(). The same village also fills
            // txtVillageName.
            if (place.isHeader()) {
                // Visibility is set in both branches, so a reused holder drops a heading shown for
                // an earlier row.
                viewHolder.txtHeader.setText(place.getVillage());
                viewHolder.txtHeader.setVisibility(View.VISIBLE);
            } else
                viewHolder.txtHeader.setVisibility(View.GONE);

            // A null or empty position hides the position line.
            if (place.getPosition() != null && !place.getPosition().equals("")) {
                viewHolder.txtPosition.setText(place.getPosition());
                viewHolder.txtPosition.setVisibility(View.VISIBLE);
            } else {
                viewHolder.txtPosition.setVisibility(View.GONE);
            }


            // Name and village are set on every bind with no empty check, unlike the position
            // line.
            viewHolder.txtPersonName.setText(place.getName());
            viewHolder.txtVillageName.setText(place.getVillage());

            // A null or empty image sets the default image directly. Both branches set one, so
            // a recycled row never shows the previous person's picture.
            if (place.getImage() != null && !place.getImage().equals(""))
                Glide.with(activity)
                        .load(place.getImage())
                        .placeholder(R.drawable.default_profile)
                        .into(viewHolder.profileImage);
            else
                viewHolder.profileImage.setImageResource(R.drawable.default_profile);
        }
    }

    private class SpecialPersonViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutMain;

        TextView txtHeader;

        LinearLayout layoutData;

        CircleImageView profileImage;

        TextView txtPersonName;

        TextView txtPosition;

        TextView txtVillageName;

        SpecialPersonViewHolder(View view) {
            super(view);

            layoutMain = (LinearLayout) view.findViewById(R.id.layout_main);
            // This padding is overwritten on every bind by the position-based padding in
            // onBindViewHolder.
            layoutMain.setPadding(mediumPadding, verticalSpacing, mediumPadding, verticalSpacing);

            txtHeader = (TextView) view.findViewById(R.id.txt_header);
            txtHeader.setPadding(largePadding, verticalSpacingLarge, largePadding, verticalSpacingLarge);

            layoutData = (LinearLayout) view.findViewById(R.id.layout_data);
            // The data area and its text views use twice largePadding at the start, 66 pixels for
            // a base width of 1080.
            layoutData.setPadding(largePadding + largePadding, verticalSpacingLarge, largePadding, verticalSpacingLarge);

            profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
            profileImage.getLayoutParams().width = profileImageSize;
            profileImage.getLayoutParams().height = profileImageSize;
            // smallPadding serves as the circle's border width, 6 pixels for a base width of 1080.
            profileImage.setBorderWidth(smallPadding);

            txtPersonName = (TextView) view.findViewById(R.id.txt_person_name);
            txtPersonName.setPadding(largePadding + largePadding, 0, 0, 0);

            txtPosition = (TextView) view.findViewById(R.id.txt_position);
            txtPosition.setPadding(largePadding + largePadding, verticalSpacing, 0, 0);

            txtVillageName = (TextView) view.findViewById(R.id.txt_village_name);
            txtVillageName.setPadding(largePadding + largePadding, verticalSpacing, 0, 0);
        }
    }
}
