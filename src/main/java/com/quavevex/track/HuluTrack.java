package com.quavevex.track;

import android.content.Context;

import com.quavevex.sdk.Faces;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class HuluTrack {

    static {
        // Every native method in this class resolves against these libraries. A repeat load of the
        // same library by another class in the same loader is ignored.
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("opencv_java3");
        System.loadLibrary("vmatch");
    }

    /**
     * A single shared instance, created on the first call to getInstance.
     */
    private static HuluTrack instance;

    private Context mContext;

    private String faceModelPath;

    private HuluTrack(Context context) {
        mContext = context.getApplicationContext();
        // The model path is fixed at construction, under the app's external files directory, with
        // a separator added before the file name.
        String externalSdcardPath = mContext.getApplicationContext().getExternalFilesDir(null).getPath() + File.separator;
        faceModelPath = externalSdcardPath + "rslt_iter512_far7_tree4_SjtAflw.bin";
    }

    public static HuluTrack getInstance(Context context) {
        if (null == instance) {
            // Assets are copied before the first instance exists. A failed copy throws, so the
            // next call copies again.
            AssetCopyer copyer = new AssetCopyer(context);
            try {
                copyer.copy();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // Later calls return this instance and ignore their context argument.
            instance = new HuluTrack(context);
        }
        return instance;
    }

    /**
     * 划词操作
     * @param frameDir       视频抽帧路径
     * @param videoWidth     视频宽
     * @param videoHeight    视频高
     * @param scrawlDir      划词操作原图保存路径
     * @return Map<String, TrackBox>   划词图片坐标信息
     */

    public HashMap<String, TrackBox> scrawl(String frameDir, int videoWidth, int videoHeight, String scrawlDir) {
        return _scrawl(frameDir, videoWidth, videoHeight, scrawlDir);
    }

    private native HashMap<String, TrackBox> _scrawl(String frameDir, int videoWidth, int videoHeight, String scrawlDir);


    /**
     * 手动添加跟踪目标
     * @param scrawlBox    划词框(坐标、宽高、划词图片路径、时间戳和图片宽高)
     * @return 跟踪目标id
     */
    public String add(ScrawlBox scrawlBox) {
        int id = _add_xy(scrawlBox.getX(),
                scrawlBox.getY(),
                scrawlBox.getBoxWidth(),
                scrawlBox.getBoxHeight(),
                scrawlBox.getFramePath(),
                scrawlBox.getFrameTimeStamp(),
                scrawlBox.getFrameWidth(),
                scrawlBox.getFrameHeight());
        // The native id is an int. Callers get it as a String, the same form remove takes.
        return String.valueOf(id);
    }

    private native int _add_xy(float x,
                                 float y,
                                 float trackedWidth,
                                 float trackedHeight,
                                 String path,
                                 long timeStamp,
                                 int frameWidth,
                                 int frameHeight);


    /**
     * 删除手动放到屏幕上的跟踪目标
     * @param boxId 跟踪目标id
     */
    public void remove(String boxId){
        _remove(boxId);
    }
    private native void _remove(String boxId);


    public HashMap<String, TrackBox[]> track(String videoDir) {
        return _track(videoDir);
    }

    /**
     * 图像跟踪、识别、查询接口
     *
     * @param videoDir      的图像路径
     * @return Map<String, TrackBox[]>   key:时间戳  value:跟踪目标数组
     */
    private native HashMap<String, TrackBox[]> _track(String videoDir);


    /**
     * 跟踪10s
     * @param videoDir       视频地址
     * @return Map<String, TrackBox[]>   key:时间戳  value:跟踪目标数组
     */
    public native HashMap<String, TrackBox[]> trackTenSecond(String videoDir);


    /**
     * 停止跟踪
     */
    public native void stopTrack();


    /**
     * 根据时间戳从视频中取帧
     *
     * @param videoPath     视频地址
     * @param decodeTime    时间戳
     * @param outputDir     取帧保存路径
     * @return TrackFrame   抽取帧的宽度、高度和时间戳
     */
    public native TrackFrame getFrame(String videoPath, long decodeTime, String outputDir);


    /**
     * 封面行为
     * @param tsDir 切片
     * @param outputDir 截图保存路径
     * @return 视频帧
     */
    public native TrackFrame getCoverFromTS(String tsDir, String outputDir);

    /**
     * 跟踪原图资源释放
     */
    public void release() {
        _release();
    }

    private native void _release();


    /**
     * 在特征库查询人名和id数据
     * @param videoPath 视频AI抽帧路径
     * @return Map<String, String>  <name, id>
     */
    public HashMap<String, String> trackVideoFace(String videoPath) {
        // The face model path fixed in the constructor is passed on every call.
        return _trackVideoFace(videoPath, faceModelPath);
    }
    private native HashMap<String, String> _trackVideoFace(String videoPath, String facePath);

    public native void stopDetectFace();

    /**
     * 首卡功能
     * @param framePath  首卡图
     * @param width      图宽
     * @param height     图高
     * @param zRotate    图旋转角度
     * @return float[]   关键点
     */
    public float[] detectFaceByImage(String framePath, final int width, final int height, double zRotate) {
        // The image bytes are read once and reused for every detection attempt.
        byte[] bytes = readImage(framePath, width, height);
        // There are at most 10 attempts, each preceded by a 50 ms pause, so ten misses take about
        // 500 ms.
        for(int i = 0; i< 10; i++){
            try {
                // An interrupted pause ends the attempts; the interrupt stays set.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            float[] landmarks = Faces.getInstance(mContext).detect(bytes,width, height,0);
            // A landmark array of exactly 212 floats counts as a hit and is returned at once.
            if (landmarks.length != 212) {
                if(i==29) {
                    return landmarks;
                }
                continue;
            } else {
                return landmarks;
            }
        }
        // After 10 misses or an interrupt an empty array is returned, never null.
        return new float[0];
    }

    private native byte[] readImage(String framePath, int width, int height);
}
