// Stand-in for libvmatch over Debian's OpenCV: frames are files named <ms>.jpg, and targets stay
// where they were added.
#include <jni.h>
#include <atomic>
#include <filesystem>
#include <map>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/videoio.hpp>

#define JNI(ret, cls, name, ...) extern "C" JNIEXPORT ret JNICALL \
    Java_com_quavevex_track_##cls##_##name(JNIEnv *env, jobject, ##__VA_ARGS__)
namespace fs = std::filesystem;
using std::string;
using std::to_string;

struct Target { float x, y, w, h; string path; };
static std::map<int, Target> targets;
static int nextId = 1;
static std::atomic<bool> cancelled, trackStopped, faceStopped;

static string str(JNIEnv *env, jstring s) {
    const char *c = env->GetStringUTFChars(s, nullptr);
    string r = c;
    return env->ReleaseStringUTFChars(s, c), r;
}

static jstring jstr(JNIEnv *env, const string &s) { return env->NewStringUTF(s.c_str()); }

#define NEW(cls, sig, ...) env->NewObject(env->FindClass(cls), env->GetMethodID(env->FindClass(cls), "<init>", sig), ##__VA_ARGS__)

static void put(JNIEnv *env, jobject map, const string &key, jobject value) {
    env->CallObjectMethod(map, env->GetMethodID(env->GetObjectClass(map), "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"), jstr(env, key), value);
}

static jobject box(JNIEnv *env, const string &id, const Target &t) {
    jobject b = NEW("com/quavevex/track/TrackBox", "(Ljava/lang/String;FFFF)V", jstr(env, id), t.x, t.y, t.w, t.h);
    env->SetObjectField(b, env->GetFieldID(env->GetObjectClass(b), "localPath", "Ljava/lang/String;"), jstr(env, t.path));
    return b;
}

static jbyteArray bytes(JNIEnv *env, const cv::Mat &m) {
    jbyteArray a = env->NewByteArray(m.total() * m.elemSize());
    env->SetByteArrayRegion(a, 0, env->GetArrayLength(a), (jbyte *) m.data);
    return a;
}

static std::vector<string> files(JNIEnv *env, jstring dir) {
    std::vector<string> list;
    cv::glob(str(env, dir), list);
    return list;
}

static string save(cv::VideoCapture &cap, long ms, const string &dir, cv::Mat &frame) {
    if ((ms && !cap.set(cv::CAP_PROP_POS_MSEC, ms)) || !cap.read(frame)) return "";
    string out = dir + "/" + to_string(ms) + ".jpg";
    cv::imwrite(out, frame);
    return out;
}

JNI(jobject, Decoder, decode, jstring path, jstring savePath) {
    cancelled = false;
    jobject list = NEW("java/util/ArrayList", "()V");
    jmethodID add = env->GetMethodID(env->GetObjectClass(list), "add", "(Ljava/lang/Object;)Z");
    cv::VideoCapture cap(str(env, path));
    cv::Mat frame;
    string dir = str(env, savePath), out;
    for (long ms = 0; !cancelled && !(out = save(cap, ms, dir, frame)).empty(); ms += 1000)
        env->CallBooleanMethod(list, add, jstr(env, out));
    return list;
}

JNI(void, Decoder, cancel) { cancelled = true; }

JNI(jobject, HuluTrack, getFrame, jstring videoPath, jlong decodeTime, jstring outputDir) {
    cv::VideoCapture cap(str(env, videoPath));
    cv::Mat frame;
    if (save(cap, decodeTime, str(env, outputDir), frame).empty()) return nullptr;
    return NEW("com/quavevex/track/TrackFrame", "(IILjava/lang/String;)V", frame.cols, frame.rows, jstr(env, to_string(decodeTime)));
}

JNI(jobject, HuluTrack, getCoverFromTS, jstring tsDir, jstring outputDir) {
    for (fs::path f : files(env, tsDir))
        if (f.extension() == ".ts") return Java_com_quavevex_track_HuluTrack_getFrame(env, nullptr, jstr(env, f), 0, outputDir);
    return nullptr;
}

JNI(jobject, HuluTrack, _1scrawl, jstring frameDir, jint videoWidth, jint videoHeight, jstring scrawlDir) {
    jobject map = NEW("java/util/HashMap", "()V");
    fs::path dir = str(env, scrawlDir);
    for (fs::path f : files(env, frameDir)) {
        fs::path copy = dir / f.filename();
        fs::copy_file(f, copy, fs::copy_options::overwrite_existing);
        put(env, map, f.filename(), box(env, f.filename(), {0, 0, (float) videoWidth, (float) videoHeight, copy}));
    }
    return map;
}

JNI(jint, HuluTrack, _1add_1xy, jfloat x, jfloat y, jfloat w, jfloat h, jstring path, jlong, jint, jint) {
    targets[nextId] = {x, y, w, h, str(env, path)};
    return nextId++;
}

JNI(void, HuluTrack, _1remove, jstring boxId) { targets.erase(atoi(str(env, boxId).c_str())); }

JNI(void, HuluTrack, _1release) { targets.clear(); }

static jobject track(JNIEnv *env, jstring videoDir, long limit) {
    trackStopped = false;
    jobject map = NEW("java/util/HashMap", "()V");
    for (fs::path f : files(env, videoDir)) {
        long ms = atol(f.stem().c_str());
        if (trackStopped || ms >= limit) continue;
        jobjectArray boxes = env->NewObjectArray(targets.size(), env->FindClass("com/quavevex/track/TrackBox"), nullptr);
        int i = 0;
        for (auto &[id, t] : targets) env->SetObjectArrayElement(boxes, i++, box(env, to_string(id), t));
        put(env, map, to_string(ms), boxes);
    }
    return map;
}

JNI(jobject, HuluTrack, _1track, jstring videoDir) { return track(env, videoDir, LONG_MAX); }

JNI(jobject, HuluTrack, trackTenSecond, jstring videoDir) { return track(env, videoDir, 10000); }

JNI(void, HuluTrack, stopTrack) { trackStopped = true; }

JNI(jobject, HuluTrack, _1trackVideoFace, jstring videoPath, jstring facePath) {
    faceStopped = false;
    jobject map = NEW("java/util/HashMap", "()V");
    int id = 1;
    if (fs::is_regular_file(str(env, facePath)))
        for (fs::path f : files(env, videoPath))
            if (!faceStopped) put(env, map, f.stem(), jstr(env, to_string(id++)));
    return map;
}

JNI(void, HuluTrack, stopDetectFace) { faceStopped = true; }

JNI(jbyteArray, HuluTrack, readImage, jstring framePath, jint width, jint height) {
    cv::Mat image = cv::imread(str(env, framePath));
    if (!image.empty()) cv::resize(image, image, cv::Size(width, height)), cv::cvtColor(image, image, cv::COLOR_BGR2BGRA);
    return bytes(env, image);
}

JNI(jbyteArray, YUVUtils, BgraToYuv, jbyteArray bgraBuf, jint w, jint h) {
    cv::Mat bgra(h, w, CV_8UC4), yuv;
    env->GetByteArrayRegion(bgraBuf, 0, w * h * 4, (jbyte *) bgra.data);
    cv::cvtColor(bgra, yuv, cv::COLOR_BGRA2YUV_I420);
    return bytes(env, yuv);
}
