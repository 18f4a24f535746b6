package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.search;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import java.util.ArrayList;

/**
 * In mode 1, the music argument is set and musicGroup and singer are null. In mode 2, musicGroup
 * and singer are set and music is null.
 */
public interface SearchItemListener {

    /**
     * 得到item事件回调
     * @param displayMode 如果等于1，显示单个歌曲item，如果等于2，显示的是按照歌手信息分组显示的
     * @param position 被点击索引
     * @param music 当displayMode = 1时，被点击的歌曲对象
     * @param musicGroup 当displayMode = 2时，被点击的分组信息
     * @param singer 当displayMode = 2时，表示分组的歌手
     */
    void onSearchItemClick(int displayMode,int position, Music music, ArrayList<Music> musicGroup, String singer);

}
