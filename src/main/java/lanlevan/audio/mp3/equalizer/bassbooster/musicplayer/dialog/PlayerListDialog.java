/*
 * Dialog anchored to the bottom that lists the player's playlist, highlights the current song,
 * plays a row on tap and removes a row on delete. Window setup and list loading happen in
 * setContentView, which onCreate calls. If the playlist is null or empty, the dialog dismisses
 * itself instead. currentMusic is read from PlayerManager only once, so the highlight does not
 * follow track changes while the dialog is open.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.screen.ScreenUtils;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.CustomLinearLayoutManager;

import java.util.ArrayList;

public class PlayerListDialog extends Dialog {

    private RecyclerView recyclerView;

    /**
     * This is the same list object that PlayerManager.getPlaylist returned, and the delete button
     * removes entries from it directly.
     */
    private ArrayList<Music> musicList = null;
    private Music currentMusic = null;

    public PlayerListDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_player_list);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Must be requested before super.setContentView, since Android rejects window features
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.playerListDialogStyle);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and half the screen height, for example 960 px on a 1920 px tall screen,
        // anchored to the bottom by the gravity set above.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(getContext()) / 2);
        recyclerView = findViewById(R.id.recyclerView);
        musicList = PlayerManager.getInstance().getPlaylist();
        // Closes at once when there is nothing to show. initList is skipped, so the RecyclerView
        // gets no adapter.
        if (musicList == null) {
            dismiss();
        } else if (musicList.size() <= 0) {
            dismiss();
        } else {
            // Captured once here, and each row compares its id against it to pick its colour.
            currentMusic = PlayerManager.getInstance().getCurrentMusic();
            initList();
        }
    }

    private void initList() {
        PlayerListAdapter adapter = new PlayerListAdapter();
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    class PlayerListAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player_list_item, parent, false));
        }

        public void bindItem(final ItemViewHolder holder, final int position) {
            final Music music = musicList.get(position);
            holder.titleView.setText(music.getTitle());
            // With no current song the colour is left unchanged, so a recycled row may keep the
            // colour of the row it showed before.
            if (currentMusic != null) {
                if (currentMusic.getId().equals(music.getId())) {
                    holder.titleView.setTextColor(Color.parseColor("#00ffff"));
                } else {
                    holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                }
            }
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the row's current adapter position, which stays right after earlier
                    // rows were deleted, then closes the dialog.
                    PlayerManager.getInstance().playAt(holder.getAdapterPosition());
                    dismiss();
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the Music object bound to this row, then tells the adapter which
                    // position vanished so the row animates out without a full rebind.
                    musicList.remove(music);
                    notifyItemRemoved(holder.getLayoutPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when no list was loaded.
            return musicList == null ? 0 : musicList.size();
        }

        /**
         * Holds the row's root, delete icon and title views, which are looked up once per inflated
         * row.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout rootLayout;
            public ImageView deleteButton;
            public TextView titleView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                rootLayout = itemView.findViewById(R.id.rootView);
                deleteButton = itemView.findViewById(R.id.button_delete);
                titleView = itemView.findViewById(R.id.title);
            }
        }
    }
}
