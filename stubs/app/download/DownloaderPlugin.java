// Stand-in for the ad SDK's download library: the plug-in the host adds to the downloader builder.
package app.download;

public class DownloaderPlugin {
}
