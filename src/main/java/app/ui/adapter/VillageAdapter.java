/*
 * Binds a list of Rank items to rows of R.layout.row_villages in a RecyclerView. Row spacing uses
 * paddings worked out once from the width and height given to the constructor. In list mode each
 * row shows the name and a member count; in detail mode the count is hidden and tapping a row
 * opens YuvaDetaiilActivity for that village's id. The holder sets base paddings when a row is
 * inflated, and each bind then halves the side padding and picks the top padding by position.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvirix.gadhadataluka.R;
import com.velvirix.gadhadataluka.activity.YuvaDetaiilActivity;

import java.util.ArrayList;
import java.util.List;

import models.Rank;

public class VillageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Pixel values, fixed once in the constructor and read by every holder and bind.
     */
    private int sidePadding, topPadding, dataSidePadding, dataTopPadding;
    private Activity activity;
    private List<Rank> villages = new ArrayList<>();
    private Resources resources;
    private int height, width;
    /**
     * Chooses between showing member counts and making rows open the detail screen.
     */
    private boolean isDetailMode;

    public VillageAdapter(Activity activity, List<Rank> villages, int width, int height, boolean isDetailMode)
    {
        this.villages = villages;
        this.activity = activity;
        resources = activity.getResources();
        this.width = width;
        this.height = height;
        this.isDetailMode = isDetailMode;
        computePaddings();
    }

    // Paddings are percentages of the given screen width and height
    private void computePaddings()
    {
        // Each result is truncated toward zero. For example, width 1080 and height 1920 give
        // topPadding 20, dataTopPadding 39, sidePadding 27 and dataSidePadding 33.
        topPadding = (int) ((height * 1.042) / 100);
        dataTopPadding = (int) ((height * 2.083) / 100);
        sidePadding = (int) ((width * 2.5) / 100);
        dataSidePadding =  (int) ((width * 3.125) / 100);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding is never asked for a row when there is no list.
        return villages != null && villages.size() > 0 ? villages.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_villages, parent, false);
        return new VillageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VillageHolder)
        {
            final Rank village = villages.get(position);
            VillageHolder vh = (VillageHolder) holder;
            // Positions 0 and 1 get top padding as well. Later items get only bottom padding, so
            // items stacked one above another are separated by a single topPadding rather than
            // two.
            if (position == 0 || position == 1)
                vh.mainLayout.setPadding(sidePadding/2, topPadding, sidePadding/2, topPadding);
            else
                vh.mainLayout.setPadding(sidePadding/2, 0, sidePadding/2, topPadding);

            vh.nameText.setText(village.getName());

            if (!isDetailMode)
            {
                vh.membersText.setText(resources.getString(R.string.title_members, village.getTotalMembers()));
                vh.membersText.setVisibility(View.VISIBLE);
            }
            else
            {
                vh.membersText.setVisibility(View.GONE);
                // The listener captures this row's village, so a tap passes that village's id and
                // plays the slide-in-from-right transition.
                vh.dataLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, YuvaDetaiilActivity.class);
                        intent.putExtra(YuvaDetaiilActivity.EXTRA_VILLAGE_ID, village.getVillageId());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            }
        }
    }

    /**
     * An inner class rather than a static one, so its constructor can read the paddings the
     * adapter has already computed.
     */
    private class VillageHolder extends RecyclerView.ViewHolder
    {
        TextView nameText, membersText;
        LinearLayout mainLayout, dataLayout;

        VillageHolder(View view)
        {
            super(view);
            mainLayout = view.findViewById(R.id.layout_main);
            // This full side padding only lasts until the first bind, which replaces it with half
            // on both sides.
            mainLayout.setPadding(sidePadding, topPadding, sidePadding, topPadding);

            dataLayout = view.findViewById(R.id.layout_data);
            dataLayout.setPadding(dataSidePadding, dataTopPadding, dataSidePadding, dataTopPadding);

            nameText = view.findViewById(R.id.txt_village_name);
            membersText = view.findViewById(R.id.txt_total_members);
            // Top padding only, spacing the member count below the name.
            membersText.setPadding(0, topPadding, 0, 0);
        }
    }
}
