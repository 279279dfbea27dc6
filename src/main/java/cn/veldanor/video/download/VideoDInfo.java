/*
 * Holds a video, one of its qualities and the downloaded file, each set once in the constructor;
 * the player screen makes one only when the file exists.
 */
package cn.veldanor.video.download;

import java.io.File;

import cn.veldanor.video.search.bean.Video;
import io.vov.vitamio.widget.MiniPlayerPathChoose.Type;

/** A quality of a video that is downloaded, and the file that holds it. */
public class VideoDInfo {
	private final Video video;
	private final Type type;
	private final File file;

	public VideoDInfo(Video video, Type type, File file) {
		this.video = video;
		this.type = type;
		this.file = file;
	}
}
