/*
 * Shows local music either as flat track rows or as groups by artist, album or folder, chosen by
 * the type string given at construction. For tracks, rows come from musicList and taps go to
 * MusicClickListener. For groups, rows come from musicMap in the order of a key snapshot, and taps
 * pass the type, the name and that group's tracks to GroupClickListener. The type decides both the
 * view type and the item count, and onCreateViewHolder pairs each view type with its layout and
 * holder. Among track rows, the current track read from PlayerManager is highlighted.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.local;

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
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;

import java.util.ArrayList;
import java.util.Map;

public class LocalMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The handled values are music, artist, album and folder; it must not be null because
     * getItemViewType and getItemCount call equals on it.
     */
    private String type = null;
    private Map<String, ArrayList<Music>> musicMap = null;
    /**
     * Snapshot of musicMap's keys that maps a position to a group name; its order is the map's
     * iteration order when taken, so it is rebuilt each time the map is replaced.
     */
    private Object[] keys = null;
    /**
     * Only the list constructor and refreshPlayingMusic read this from PlayerManager; after the
     * map constructor it stays null until refreshPlayingMusic runs.
     */
    private Music playingMusic = null;
    private ArrayList<Music> musicList = null;
    private MusicClickListener musicClickListener = null;
    private GroupClickListener groupClickListener = null;

    /**
     * For the track view; reading the current track here lets the first bind already highlight it.
     */
    public LocalMusicAdapter(String type, ArrayList<Music> musicList) {
        this.type = type;
        this.musicList = musicList;
        playingMusic = PlayerManager.getInstance().getCurrentMusic();
    }

    /**
     * For group views; the map must not be null because its key set is read at once.
     */
    public LocalMusicAdapter(String type, Map<String, ArrayList<Music>> musicMap) {
        this.type = type;
        this.musicMap = musicMap;
        keys = musicMap.keySet().toArray();
    }

    public void setMusicList(ArrayList<Music> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    /**
     * Re-reads the current track and redraws every row so the highlight moves to the new track.
     */
    public void refreshPlayingMusic() {
        playingMusic = PlayerManager.getInstance().getCurrentMusic();
        notifyDataSetChanged();
    }

    /**
     * Replacing the map and the keys together keeps positions, names and track lists in step.
     */
    public void setMusicMap(Map<String, ArrayList<Music>> musicMap) {
        this.musicMap = musicMap;
        keys = musicMap.keySet().toArray();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View types 1000 to 1003 are the ones getItemViewType returns for music, artist, album
        // and folder.
        if (viewType == 1000) {
            return new MusicViewHolder(LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.layout_local_music_item_music, viewGroup, false));
        }

        if (viewType == 1001) {
            return new ArtistViewHolder(LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.layout_local_music_item_artist, viewGroup, false));
        }

        if (viewType == 1002) {
            return new AlbumViewHolder(LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.layout_local_music_item_album, viewGroup, false));
        }

        if (viewType == 1003) {
            return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.layout_local_music_item_folder, viewGroup, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The holder's class, not the type field, picks the branch, so each holder is bound with
        // the data that fits its layout.
        if (viewHolder instanceof MusicViewHolder) {
            final MusicViewHolder holder = (MusicViewHolder) viewHolder;
            final Music music = musicList.get(position);
            ImageLoader.loadRoundedImage(App.getInstance(), holder.cover, music.getCover());
            holder.title.setText(music.getTitle());
            holder.subtitle.setText(music.getSinger());
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (musicClickListener != null) {
                        // The listener gets the position captured when this row was bound.
                        musicClickListener.onMusicClick(music, position);
                    }
                }
            });

            // With no playing track the colors are left as they were; a non-matching row is reset
            // to white and semi-transparent white.
            if (playingMusic != null) {
                if (playingMusic.getId().equals(music.getId())) {
                    holder.title.setTextColor(Color.parseColor("#00ffff"));
                    holder.subtitle.setTextColor(Color.parseColor("#00ffff"));
                } else {
                    holder.title.setTextColor(Color.parseColor("#ffffff"));
                    holder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
                }
            }
        } else if (viewHolder instanceof ArtistViewHolder) {
            ArtistViewHolder holder = (ArtistViewHolder) viewHolder;
            // Position indexes the key snapshot: with keys [A, B], position 1 shows group B and
            // its tracks.
            final String name = (String) keys[position];
            final ArrayList<Music> musics = musicMap.get(name);
            // The first track's cover stands for the group, so every group list must hold at least
            // one track.
            ImageLoader.loadRoundedImage(
                    App.getInstance(), holder.cover,
                    musics.get(0).getCover());
            holder.title.setText(name);
            // The same string resource is formatted with the track count for artist, album and
            // folder rows; a group of 3 tracks passes 3.
            holder.subtitle.setText(
                    String.format(holder.subtitle.getContext().getString(R.string.local_music_artist_item_subtitle),
                            musics.size()));
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (groupClickListener != null) {
                        groupClickListener.onGroupClick(type, name, musics);
                    }
                }
            });
        } else if (viewHolder instanceof AlbumViewHolder) {
            AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
            final String name = (String) keys[position];
            final ArrayList<Music> musics = musicMap.get(name);
            // Albums use the unrounded loadImage, unlike the rounded covers on artist and track
            // rows.
            ImageLoader.loadImage(
                    App.getInstance(), holder.cover,
                    musics.get(0).getCover());
            holder.title.setText(name);
            holder.subtitle.setText(
                    String.format(holder.subtitle.getContext().getString(R.string.local_music_artist_item_subtitle),
                            musics.size()));
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (groupClickListener != null) {
                        groupClickListener.onGroupClick(type, name, musics);
                    }
                }
            });
        } else if (viewHolder instanceof FolderViewHolder) {
            // Folder rows set no cover image; only the name and the track count are filled in.
            FolderViewHolder holder = (FolderViewHolder) viewHolder;
            final String name = (String) keys[position];
            final ArrayList<Music> musics = musicMap.get(name);
            holder.title.setText(name);
            holder.subtitle.setText(
                    String.format(holder.subtitle.getContext().getString(R.string.local_music_artist_item_subtitle),
                            musics.size()));
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (groupClickListener != null) {
                        groupClickListener.onGroupClick(type, name, musics);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same view type, so one adapter never mixes layouts.
        if (type.equals("music")) {
            return 1000;
        }

        if (type.equals("artist")) {
            return 1001;
        }

        if (type.equals("album")) {
            return 1002;
        }

        if (type.equals("folder")) {
            return 1003;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // The track view counts list entries; every other type counts groups in the map, and a
        // null source counts as empty.
        if (type.equals("music")) {
            return musicList == null ? 0 : musicList.size();
        }

        return musicMap == null ? 0 : musicMap.size();
    }

    /**
     * Each holder looks up ids with its own prefix, so it only fits the layout it was inflated
     * with.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView cover;
        public TextView title;
        public TextView subtitle;

        public MusicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_music_rootView);
            cover = itemView.findViewById(R.id.item_music_cover);
            title = itemView.findViewById(R.id.item_music_title);
            subtitle = itemView.findViewById(R.id.item_music_subtitle);
        }
    }

    class ArtistViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView cover;
        public TextView title;
        public TextView subtitle;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_artist_rootView);
            cover = itemView.findViewById(R.id.item_artist_cover);
            title = itemView.findViewById(R.id.item_artist_title);
            subtitle = itemView.findViewById(R.id.item_artist_subtitle);
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView cover;
        public TextView title;
        public TextView subtitle;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_album_rootView);
            cover = itemView.findViewById(R.id.item_album_cover);
            title = itemView.findViewById(R.id.item_album_title);
            subtitle = itemView.findViewById(R.id.item_album_subtitle);
        }
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView cover;
        public TextView title;
        public TextView subtitle;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_folder_rootView);
            cover = itemView.findViewById(R.id.item_folder_cover);
            title = itemView.findViewById(R.id.item_folder_title);
            subtitle = itemView.findViewById(R.id.item_folder_subtitle);
        }
    }

    /**
     * Only track rows report here; group rows go to the GroupClickListener instead.
     */
    public void setOnMusicClickListener(MusicClickListener musicClickListener) {
        this.musicClickListener = musicClickListener;
    }

    public void setOnGroupClickListener(GroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }
}
