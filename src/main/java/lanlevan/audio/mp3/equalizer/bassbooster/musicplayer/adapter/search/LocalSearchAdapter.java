/*
 * Shows local search results in one of two modes kept in displayMode. Mode 1 lists single songs
 * from musicList. Mode 2 lists one row per key of a map of songs grouped by singer, using
 * groupKeys as a snapshot of the keys indexed by position. When limitToFour is set, getItemCount
 * caps the rows at four, so one adapter class serves both a capped list and a full list. The
 * constructors pick the mode; update swaps data and mode together, while setCurrentMusic and
 * setLimitToFour each change one setting, and all three bind every row again. Taps go to a
 * SearchItemListener along with the mode number, which tells the receiver whether the music
 * argument or the group arguments are filled.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.search;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.image.ImageLoader;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import java.util.ArrayList;
import java.util.Map;

public class LocalSearchAdapter extends RecyclerView.Adapter<LocalSearchAdapter.LocalSearchViewHolder>{

    private ArrayList<Music> musicList = null ;
    private Map<String,ArrayList<Music>> groupedMusic = null ;
    /**
     * A Map has no index, so its keys are copied to an array: row n shows
     * groupedMusic.get(groupKeys[n]), in the map's key iteration order.
     */
    private Object[] groupKeys = null ;
    private SearchItemListener itemListener = null ;
    private Music currentMusic = null ;

    // 显示模式
    private int displayMode ;
    // 最多显示4个
    private boolean limitToFour = true ;

    /**
     * 歌曲信息
     * @param limitToFour true:最多显示4个, false：不限制数量
     */
    public LocalSearchAdapter(ArrayList<Music> musicList, boolean limitToFour) {
        this.musicList = musicList ;
        this.limitToFour = limitToFour ;
        // Mode 1 means single-song rows; both getItemCount and onBindViewHolder branch on this
        // value.
        this.displayMode = 1 ;
    }

    /**
     * 歌手分组信息
     * @param limitToFour true:最多显示4个, false：不限制数量
     */
    public LocalSearchAdapter(Map<String,ArrayList<Music>> groupedMusic, boolean limitToFour) {
        this.groupedMusic = groupedMusic ;
        // The keys are copied once, so later key changes in the map are not seen until update
        // copies them again; groupedMusic must not be null here.
        groupKeys = this.groupedMusic.keySet().toArray() ;
        this.limitToFour = limitToFour ;
        this.displayMode = 2 ;
    }

    // 更新数据和显示模式并刷新列表
    public void update(Music currentMusic, ArrayList<Music> musicList, Map<String,ArrayList<Music>> groupedMusic, int displayMode) {
        this.currentMusic = currentMusic ;
        this.displayMode = displayMode ;
        this.musicList = musicList ;
        this.groupedMusic = groupedMusic ;
        // A null map throws from keySet(); the exception is caught and logged, groupKeys keeps its
        // previous array, and the refresh below still runs.
        try {
            groupKeys = this.groupedMusic.keySet().toArray();
        }catch (NullPointerException e) {
            e.printStackTrace();
        }

        // notifyDataSetChanged runs once, after all four fields are set, so the rebind sees the
        // new mode and the new data together.
        notifyDataSetChanged();
    }

    public void setCurrentMusic(Music currentMusic) {
        this.currentMusic = currentMusic ;
        notifyDataSetChanged();
    }

    public void setLimitToFour(boolean limitToFour) {
        this.limitToFour = limitToFour ;
        // The cap changes getItemCount, so a full refresh is needed for rows to appear or
        // disappear.
        notifyDataSetChanged();
    }

    @Override
    public LocalSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LocalSearchViewHolder viewHolder = new LocalSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_search_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LocalSearchViewHolder holder, final int position) {
        if (displayMode == 1) {
            // Positions stay below the count from getItemCount, so with limitToFour set only the
            // first four songs are ever bound.
            final Music music = musicList.get(position);

            ImageLoader.loadRoundedImage(App.getInstance(), holder.coverView, music.getCover());
            holder.titleView.setText(music.getTitle());
            holder.subtitleView.setText(music.getSinger());

            /*
             * 如果该歌曲是当前播放歌曲则显示不同颜色
             */
            if (currentMusic != null) {
                // Matched by id equality, as in the other adapters, so a separate Music instance
                // of the playing song is still highlighted.
                if (currentMusic.getId().equals(music.getId())) {
                    holder.titleView.setTextColor(Color.parseColor("#00ffff"));
                    holder.subtitleView.setTextColor(Color.parseColor("#00ffff"));
                } else {
                    // The default colors are set explicitly so that a recycled holder loses any
                    // earlier highlight.
                    holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                    holder.subtitleView.setTextColor(Color.parseColor("#96ffffff"));
                }
            }

            /*
             * 监听事件
             */
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // Mode 1 reports the tapped song and passes null for the group and the
                        // singer.
                        itemListener.onSearchItemClick(1, position, music, null, null);
                    }
                }
            });
        } else if (displayMode == 2) {
            // group.get(0) requires each group to hold at least one song; that first song supplies
            // the cover and the singer name for the whole row.
            final ArrayList<Music> group = groupedMusic.get(groupKeys[position]);
            final Music firstMusic = group.get(0);

            ImageLoader.loadRoundedImage(App.getInstance(), holder.coverView, firstMusic.getCover());

            // 设置歌手
            holder.titleView.setText(firstMusic.getSinger());
            // The song count is formatted into the string resource; for example, a group of 3
            // songs passes 3.
            holder.subtitleView.setText(String.format(holder.subtitleView.getContext().getString(R.string.search_singer_sub_message), group.size()));

            // 设置颜色
            holder.titleView.setTextColor(Color.parseColor("#ffffff"));
            // Group rows never get the highlight, so the colors are always set here, which clears
            // any highlight a recycled holder kept from mode 1.
            holder.subtitleView.setTextColor(Color.parseColor("#96ffffff"));

            /*
             * 监听事件
             */
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // Mode 2 passes null for music, and passes the whole group and the singer
                        // taken from its first song.
                        itemListener.onSearchItemClick(2, position, null, group, firstMusic.getSinger());
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {

        // A displayMode other than 1 or 2 leaves size at 0, so no rows are shown.
        int size = 0 ;
        if (displayMode == 1) {
            if (limitToFour) {
                if (musicList == null) {
                    size = 0 ;
                } else {
                    // Caps the count at four: 7 songs give 4 rows, and 3 songs give 3.
                    size = musicList.size() >= 4 ? 4 : musicList.size() ;
                }
            } else {
                size = musicList == null ? 0 : musicList.size() ;
            }
        } else if (displayMode == 2) {
            if (limitToFour) {
                if (groupKeys == null) {
                    size = 0 ;
                } else {
                    // The same cap applies to groups: 6 singers give 4 rows, and 2 singers give 2.
                    size = groupKeys.length >= 4 ? 4 : groupKeys.length ;
                }
            } else {
                size = groupKeys == null ? 0 : groupKeys.length ;
            }
        }

        return size ;
    }

    public void setItemListener(SearchItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Looks up the four row views once for each inflated row.
     */
    class LocalSearchViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView ;
        public ImageView coverView ;
        public TextView titleView ;
        public TextView subtitleView ;

        public LocalSearchViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            coverView = itemView.findViewById(R.id.cover);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
        }
    }
}
