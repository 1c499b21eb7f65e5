/*
 * Reports free, available and total space for external storage or any path, formats byte counts
 * for display, deletes files and folder trees, and lists writable storage mount points. The
 * path-based size queries climb to the nearest existing ancestor before asking StatFs and report 0
 * when StatFs fails, so the low-space checks then answer true. Deletion alternates between delete,
 * which renames the target, and realDelete, which recurses by calling delete on each child.
 */
package com.seldatra.android.common.util

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.text.DecimalFormat

/**
 * SDCard 操作工具类
 */
object StorageUtils {

    /** SDCard 是否可以写入操作  */
    val isSdCardWritable: Boolean
        get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * Ten MiB: 10 × 1024 × 1024 = 10,485,760 bytes; anything below counts as low space.
     */
    const val LOW_STORAGE_THRESHOLD = (10 * 1024 * 1024).toLong()

    val availableStorage: Long
        get() {
            val storageDirectory = Environment.getExternalStorageDirectory().toString()
            return try {
                val stat = StatFs(storageDirectory)
                // Available blocks times block size, multiplied as Long so that large volumes do
                // not overflow Int; for example 2,000,000 blocks of 4096 bytes give 8,192,000,000
                // bytes.
                stat.availableBlocks.toLong() * stat.blockSize.toLong()
            } catch (ex: RuntimeException) {
                // A StatFs failure reports 0 bytes, which hasNoMoreFreeSpace then reads as low
                // space.
                0
            }
        }

    /**
     * 判断存储卡剩余空间是否不足
     */
    fun hasNoMoreFreeSpace(): Boolean {
        return availableStorage < LOW_STORAGE_THRESHOLD
    }

    fun hasNoMoreFreeSpace(path: String?): Boolean {
        return getFreeSpace(path) < LOW_STORAGE_THRESHOLD
    }

    fun getFreeSpace(path: String?): Long {
        // A null path makes the File constructor throw; a path not yet created is measured at its
        // nearest existing parent, e.g. /sdcard/a/b with only /sdcard present measures /sdcard.
        var dir = File(path)
        while (true) {
            if (dir.exists()) {
                break
            } else {
                val tmp = dir.parentFile
                if (tmp != null) {
                    dir = tmp
                } else {
                    break
                }
            }
        }
        return try {
            val stat = StatFs(dir.absolutePath)
            // freeBlocks also counts blocks reserved for the system, so this can exceed
            // getAvailableSize for the same path.
            stat.freeBlocks.toLong() * stat.blockSize.toLong()
        } catch (ex: RuntimeException) {
            0
        }

    }

    /**
     * 总容量
     *
     * @param path StatFs 查找的路径
     * @return 总容量
     */
    fun getTotalSize(path: String?): Long {
        var dir = File(path)
        while (true) {
            if (dir.exists()) {
                break
            } else {
                val tmp = dir.parentFile
                if (tmp != null) {
                    dir = tmp
                } else {
                    break
                }
            }
        }
        return try {
            val stat = StatFs(dir.absolutePath)
            stat.blockCount.toLong() * stat.blockSize.toLong()
        } catch (ex: RuntimeException) {
            0
        }

    }

    /**
     * 可用容量
     *
     * @param path StatFs 查找的路径
     * @return 可用容量
     */
    fun getAvailableSize(path: String?): Long {
        var dir = File(path)
        while (true) {
            if (dir.exists()) {
                break
            } else {
                val tmp = dir.parentFile
                if (tmp != null) {
                    dir = tmp
                } else {
                    break
                }
            }
        }
        return try {
            val stat = StatFs(dir.absolutePath)
            stat.availableBlocks.toLong() * stat.blockSize.toLong()
        } catch (ex: RuntimeException) {
            0
        }

    }

    /**
     * 检测SD卡是否存在
     */
    val isSDCardPresent: Boolean
        get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    fun formatFileSize(size: Long): String {
        var fileS = ""

        // Integer division picks the unit: at least 1 MiB shows MB with up to two decimals, at
        // least 1 KiB shows whole KB (truncated), otherwise bytes; e.g. 1,572,864 gives "1.5MB",
        // 1,536 gives "1KB" and 500 gives "500B".
        if (size / (1024 * 1024) > 0) {
            val df = DecimalFormat("#.##")
            fileS = df.format(size.toFloat() / (1024 * 1024)) + "MB"
        } else if (size / 1024 > 0) {
            fileS = "${size / 1024}KB"
        } else
            fileS = "${size}B"
        return fileS
    }

    fun formatFileSize(context: Context?, fileSize: Long): String {
        return Formatter.formatFileSize(context, fileSize)
    }

    fun delete(path: File): Boolean {
        var result = false
        if (path.exists()) {
            // The target is first renamed to its path plus "_" and the current milliseconds, so
            // the original name is freed at once; if the rename fails, nothing is removed and
            // false is returned.
            val tmpDir = File(path.toString() + "_" + System.currentTimeMillis())
            result = path.renameTo(tmpDir)
            if (result) {
                result = realDelete(tmpDir)
            }
        } else {
            Log.e(null, "File does not exist.")
        }

        return result
    }

    /**
     * Removes an already renamed file or folder and returns true only if every removal beneath it
     * succeeded.
     */
    private fun realDelete(path: File): Boolean {
        var result = true
        if (path.exists()) {
            if (path.isDirectory) {
                val files = path.listFiles()
                for (i in files.indices) {
                    // Each child goes back through delete, so it is renamed before removal; the
                    // and keeps going after a failure, removing what it can while keeping the
                    // false.
                    result = result and delete(files[i])
                }
                result = result and path.delete()
            }

            if (path.isFile) {
                result = result and path.delete()
            }

            if (!result) {
                Log.e(null, "Delete failed;")
            }
        } else {
            Log.e(null, "File does not exist.")
            result = false
        }
        return result
    }


    private val SDCARD_ROOT = Environment.getExternalStorageDirectory().absolutePath + "/"
    /**
     * 找到所有的SD卡目录
     */
    val extSDCardPaths: List<String>
        get() {
            val paths = ArrayList<String>()
            val sdCardPossibleState = Environment.getExternalStorageState()
            val sdCardPossiblePath = Environment.getExternalStorageDirectory()
            if (sdCardPossibleState == Environment.MEDIA_MOUNTED && sdCardPossiblePath.exists()) {
                if (sdCardPossiblePath.isDirectory && sdCardPossiblePath.canWrite()) {
                    paths.add(sdCardPossiblePath.absolutePath)
                }
            }

            var process: Process? = null
            try {
                val runtime = Runtime.getRuntime()
                // Runs the shell mount command and reads its output line by line, one mounted file
                // system per line.
                process = runtime.exec("mount")
                val inputStream = process.inputStream

                val inputStreamReader = InputStreamReader(inputStream)
                val bufferedReader = BufferedReader(inputStreamReader)

                var line: String?
                while (true) {
                    line = bufferedReader.readLine()
                    if (line == null) {
                        break
                    }

                    // Keeps lines for FAT or FUSE file systems or storage paths, then drops any
                    // line mentioning secure, asec, firmware, shell, obb, legacy or data.
                    if (line.contains("fat") || line.contains("fuse") || line.contains("storage")) {
                        if (!line.contains("secure") && !line.contains("asec")
                            && !line.contains("firmware") && !line.contains("shell")
                            && !line.contains("obb") && !line.contains("legacy")
                        ) {
                            if (line.contains("data")) {
                                continue
                            }

                            val parts = line.split(" ")
                            if (1 >= parts.size) {
                                continue
                            }

                            // The second space-separated field is taken as the mount point, e.g.
                            // "/dev/fuse /storage/1234-5678 fuse rw" yields /storage/1234-5678.
                            val mountPoint = parts[1]
                            if (!mountPoint.contains("/") || mountPoint.contains("data") || mountPoint.contains("Data")) {
                                continue
                            }

                            val mountPointFile = File(mountPoint)

                            if (!mountPointFile.exists() || !mountPointFile.isDirectory
                                || !mountPointFile.canWrite()
                            ) {
                                continue
                            }

                            // Skips the primary storage already added above, so that it does not
                            // appear twice.
                            if (mountPoint == sdCardPossiblePath.absolutePath) {
                                continue
                            }

                            paths.add(mountPoint)
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Runs whether or not reading failed: it closes the output stream and ends the
                // process, and because an IOException only prints its trace, the paths found so
                // far are still returned.
                process?.inputStream?.close()
                process?.destroy()
            }

            return paths
        }


}
