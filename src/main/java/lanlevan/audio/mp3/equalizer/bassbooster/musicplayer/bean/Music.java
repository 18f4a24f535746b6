/*
 * A plain data holder with getters and setters and no logic. Which fields are filled depends on
 * where the song came from.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean;

/**
 * One song: a local file found by the scanner, a search result of the music API, or a download.
 * The url is a file path for local songs and an http address for online ones.
 */
public class Music {
    private String id;
    private String title;
    private String singer;
    private String url;
    private String album;
    private String cover;
    private String lrc;
    /**
     * Kept apart from url; nothing in this class keeps the two in step.
     */
    private String downloadPath;
    /**
     * Nothing here links this flag to downloadPath, so callers set both themselves.
     */
    private boolean downloaded = false;

    /**
     * Leaves every field null and downloaded false, for code that fills a song through the
     * setters.
     */
    public Music() {
    }

    /**
     * lrc and downloadPath stay null and downloaded stays false. album can be set only here, since
     * it has no setter.
     */
    public Music(String id, String title, String singer, String url, String album, String cover) {
        this.id = id;
        this.title = title;
        this.singer = singer;
        this.url = url;
        this.album = album;
        this.cover = cover;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlbum() {
        return album;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
