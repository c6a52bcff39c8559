package com.jalderix.nitro.visioncamerapose

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.ImageProcessingOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.camera.HybridFrameSpec
import com.jalderix.nitro.camera.public_.NativeFrame
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs

/**
 * Pose landmarker using MediaPipe PoseLandmarker (Tasks API).
 *
 * Uses VIDEO mode with timestamps in milliseconds.
 * Model bundled at: assets/pose_landmarker_lite.task
 */
class HybridPoseLandmarker : HybridPoseLandmarkerSpec() {

  companion object {
    private const val TAG = "EVBELIX_POSE"
    private const val MODEL_ASSET = "pose_landmarker_lite.task"

    // configure()에서 받는 numPoses의 상한.
    private const val MAX_POSES = 6

    // frame ring buffer 최대 프레임 수.
    // 16ms 프레임 간격 기준 RING_MAX=48 ≈ ~768ms.
    private const val RING_MAX = 48
    // 버퍼 적재 시 너비를 이 픽셀 이하로 다운스케일.
    private const val RING_W = 480
  }

  // frame ring buffer. buffering 플래그가 켜진 동안 detectPoses에서 적재.
  private class BufFrame(
    val tsNs: Double,
    val bitmap: Bitmap,
    val rotationDegrees: Int,
  )

  /**
   * Guarded by ringLock and ordered oldest first. The ring owns every bitmap in it and recycles
   * each one when it is removed.
   */
  private val frameRing = ArrayDeque<BufFrame>()
  private val ringLock = Any()
  @Volatile private var buffering = false
  private var snapshotCounter = 0L

  /**
   * 버퍼 적재 on/off.
   * false 전환 시 버퍼 클리어+recycle.
   */
  override fun setFrameBuffering(enabled: Boolean) {
    // The flag is switched before the ring is cleared, so detectPoses stops adding frames first.
    buffering = enabled
    if (!enabled) {
      synchronized(ringLock) {
        while (frameRing.isNotEmpty()) {
          frameRing.removeFirst().bitmap.recycle()
        }
      }
    }
    Log.i(TAG, "setFrameBuffering($enabled)")
  }

  /**
   * 링버퍼에서 targetFrameNs에 가장 가까운 프레임의 bitmap을 회전(mirror면 좌우 반전) 적용
   * + JPEG 저장 → 파일 경로 반환. 버퍼가 비었거나 실패하면 빈 문자열.
   */
  override fun captureNearest(targetFrameNs: Double, mirror: Boolean): String {
    val frame = synchronized(ringLock) {
      // This is null when the ring is empty. On a tie, the earlier (older) frame wins.
      val best = frameRing.minByOrNull { abs(it.tsNs - targetFrameNs) }
      best?.let {
        // The bitmap is copied while the lock is held. Once the lock is released, the ring may
        // evict and recycle its own bitmap. The copy belongs to this call and is recycled below.
        BufFrame(
          it.tsNs,
          it.bitmap.copy(it.bitmap.config ?: Bitmap.Config.ARGB_8888, false),
          it.rotationDegrees,
        )
      }
    } ?: run {
      Log.w(TAG, "captureNearest: ring empty")
      return ""
    }
    return try {
      val m = Matrix()
      // Rotation comes first, then mirroring. The flip is therefore across the already-rotated
      // image.
      if (frame.rotationDegrees != 0) m.postRotate(frame.rotationDegrees.toFloat())
      if (mirror) m.postScale(-1f, 1f)
      // The matrix is the identity only when rotation is 0 and mirror is off. In that case the
      // copy itself is compressed.
      val out = if (m.isIdentity) {
        frame.bitmap
      } else {
        Bitmap.createBitmap(frame.bitmap, 0, 0, frame.bitmap.width, frame.bitmap.height, m, true)
      }
      val cacheDir = NitroModules.applicationContext?.cacheDir ?: error("no cacheDir")
      // The counter keeps file names distinct when two captures fall in the same millisecond.
      val name = "strike_" + System.currentTimeMillis() + "_" + (snapshotCounter++) + ".jpg"
      val file = File(cacheDir, name)
      FileOutputStream(file).use { os ->
        out.compress(Bitmap.CompressFormat.JPEG, 85, os)
      }
      // out may be the copy itself, which is recycled on the next line.
      if (out != frame.bitmap) out.recycle()
      frame.bitmap.recycle()
      file.absolutePath
    } catch (t: Throwable) {
      Log.e(TAG, "captureNearest save failed", t)
      ""
    }
  }

  /**
   * Data-class equality decides whether getLandmarker rebuilds.
   */
  private data class PoseConfig(val numPoses: Int, val minConf: Float?)

  @Volatile
  private var landmarker: PoseLandmarker? = null

  // JS는 configure()에 "의도값"만 기록(non-blocking), 실제 리빌드는 getLandmarker()에서 적용.
  @Volatile
  private var pendingConfig: PoseConfig? = null

  // 현재 landmarker를 만든 세팅 = 리빌드 판정 기준.
  private var activeConfig: PoseConfig = PoseConfig(1, null)

  /**
   * JS가 numPoses/minConf를 밀어넣는 진입점(non-blocking).
   * minConf는 0 이하면 MediaPipe 기본값 유지. 실제 reconfigure는 다음 detectPoses에서 반영.
   */
  override fun configure(numPoses: Double, minDetectionConfidence: Double) {
    // The value is truncated, then clamped. For example, 2.9 becomes 2, 0 becomes 1, and 10
    // becomes 6.
    val n = numPoses.toInt().coerceIn(1, MAX_POSES)
    // Zero, negative and NaN values (NaN > 0 is false) all become null.
    val conf = if (minDetectionConfidence > 0.0) minDetectionConfidence.toFloat() else null
    pendingConfig = PoseConfig(n, conf)
    Log.i(TAG, "configure(numPoses=$n, minConf=${conf ?: "default"})")
  }

  /**
   * 지연 초기화 + (밀어넣어진 설정이 바뀌었으면) 리빌드 — detectPoses에서 호출.
   * applicationContext가 아직 null일 수 있어 매 프레임 재시도.
   */
  private fun getLandmarker(): PoseLandmarker? {
    // Rebuilds are serialized here, and activeConfig is only changed under this lock.
    return synchronized(this) {
      // 설정이 바뀌었으면 옛 landmarker 닫고 재생성.
      pendingConfig?.let { pc ->
        pendingConfig = null
        // The pending value is consumed even when it equals the active one, and an equal value
        // triggers no rebuild.
        if (pc != activeConfig) {
          activeConfig = pc
          landmarker?.let { runCatching { it.close() }.onFailure { t -> Log.w(TAG, "close failed (무시)", t) } }
          landmarker = null
          Log.i(TAG, "PoseLandmarker will rebuild: $pc")
        }
      }
      // This is a non-local return out of the inline synchronized block, so the lock is released.
      landmarker?.let { return it }

      val ctx = NitroModules.applicationContext
      if (ctx == null) {
        Log.e(TAG, "applicationContext is null — cannot init PoseLandmarker yet")
        // This returns null on every frame until a context exists. activeConfig is already
        // updated, so the later build uses it.
        return null
      }

      try {
        val baseOptions =
          BaseOptions.builder().setModelAssetPath(MODEL_ASSET).build()

        val optionsBuilder =
          PoseLandmarker.PoseLandmarkerOptions.builder()
            .setBaseOptions(baseOptions)
            .setRunningMode(RunningMode.VIDEO)
            .setNumPoses(activeConfig.numPoses)

        // When this is left unset, MediaPipe keeps its default threshold.
        activeConfig.minConf?.let { optionsBuilder.setMinPoseDetectionConfidence(it) }

        val options = optionsBuilder.build()

        val created = PoseLandmarker.createFromOptions(ctx, options)
        landmarker = created
        Log.i(TAG, "PoseLandmarker initialized (VIDEO, lite, $activeConfig)")
        created
      } catch (t: Throwable) {
        Log.e(TAG, "Failed to create PoseLandmarker", t)
        // Returning null leaves landmarker unset, so the next frame tries creation again.
        null
      }
    }
  }

  override fun detect(frame: HybridFrameSpec): PoseResult {
    // 단일 호출 경로 — 내부적으로 detectPoses 활용 후 poses[0]만 반환.
    val multi = detectPoses(frame)
    // When no pose is found, empty arrays are returned with the frame's timestamp.
    return multi.poses.firstOrNull()
      ?: PoseResult(emptyArray(), emptyArray(), multi.timestampNs)
  }

  /**
   * 다인물 detect — MediaPipe가 감지한 모든 사람을 반환.
   * 각 pose는 독립된 landmark 배열.
   */
  override fun detectPoses(frame: HybridFrameSpec): MultiPoseResult {
    val timestampNs = frame.timestamp
    val emptyResult = MultiPoseResult(emptyArray(), timestampNs)

    // 라이브 세팅(numPoses)은 configure()가 담당. 여기선 지연 초기화만.
    val poseLandmarker = getLandmarker() ?: return emptyResult

    val nativeFrame = frame as? NativeFrame
    val image = nativeFrame?.image
    if (image == null) {
      Log.e(TAG, "frame is not a NativeFrame")
      return emptyResult
    }

    try {
      // 회전은 bitmap을 건드리지 않고 detectForVideo ImageProcessingOptions 로 처리.
      val bitmap = image.toBitmap()

      // ring buffer 적재: buffering=true일 때만 모델 입력 bitmap을 회전/거울 미적용
      // 상태로 다운스케일(너비 RING_W 이하)해 저장. 회전·JPEG 인코딩은 captureNearest 에서 처리.
      if (buffering) {
        // Failures here are logged and swallowed, so detection still runs on this frame.
        runCatching {
          // This is the target width, min(width, RING_W). For example, 1920x1080 becomes 480x270.
          val nw = if (bitmap.width > RING_W) RING_W else bitmap.width
          // Long math keeps height*nw from overflowing Int. The minimum of 1 covers very wide
          // frames.
          val nh = (bitmap.height.toLong() * nw / bitmap.width).toInt().coerceAtLeast(1)
          val small = Bitmap.createScaledBitmap(bitmap, nw, nh, true)
          synchronized(ringLock) {
            frameRing.addLast(BufFrame(timestampNs, small, image.imageInfo.rotationDegrees))
            while (frameRing.size > RING_MAX) {
              frameRing.removeFirst().bitmap.recycle()
            }
          }
        }.onFailure { Log.w(TAG, "ring buffer push failed (무시)", it) }
      }

      val mpImage = BitmapImageBuilder(bitmap).build()
      val processingOptions = ImageProcessingOptions.builder()
        .setRotationDegrees(image.imageInfo.rotationDegrees)
        .build()
      // The conversion truncates, so 33_366_666 ns becomes 33 ms. Frames less than 1 ms apart can
      // share a timestamp.
      val timestampMs = (timestampNs / 1_000_000.0).toLong()

      val result = poseLandmarker.detectForVideo(mpImage, processingOptions, timestampMs)

      // 방어적으로 landmarks()/worldLandmarks() 중 min 길이만큼만 쓴다.
      val landmarkPoses = result.landmarks()
      val worldPoses = result.worldLandmarks()
      val count = minOf(landmarkPoses.size, worldPoses.size)
      if (landmarkPoses.size != worldPoses.size) {
        Log.w(TAG, "landmark/world 인원 불일치: ${landmarkPoses.size} vs ${worldPoses.size} → $count 개만 사용")
      }

      val poses = Array(count) { i ->
        val lmList = landmarkPoses[i]
        val wlList = worldPoses[i]
        val landmarks = lmList.map { lm ->
          Landmark(lm.x().toDouble(), lm.y().toDouble(), lm.z().toDouble(), lm.visibility().orElse(0f).toDouble())
        }.toTypedArray()
        val worldLandmarks = wlList.map { lm ->
          Landmark(lm.x().toDouble(), lm.y().toDouble(), lm.z().toDouble(), lm.visibility().orElse(0f).toDouble())
        }.toTypedArray()
        PoseResult(landmarks, worldLandmarks, timestampNs)
      }

      // frame 크기/포맷과 첫 pose의 landmark 수를 로그에서 한눈에 확인.
      Log.i(
        TAG,
        "detect() ts=$timestampNs ${image.width}x${image.height} fmt=${image.format} poses=$count landmarks=${poses.firstOrNull()?.landmarks?.size ?: 0}",
      )
      return MultiPoseResult(poses, timestampNs)
    } catch (t: Throwable) {
      // Any failure yields an empty result instead of propagating to the caller.
      Log.e(TAG, "detectForVideo failed (pixel format? ${t.message})", t)
      return emptyResult
    }
  }
}
