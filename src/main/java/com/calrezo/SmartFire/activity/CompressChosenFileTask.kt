/*
 * Runs off the UI thread to give AddDeviceActivity's web file chooser a compressed copy of the
 * picked file. It copies selectedUri into a file and compresses it. Then, on the UI thread, it
 * closes the progress, passes the result to mFilePathCallback and clears that callback, so the
 * chooser is answered once.
 */
package com.calrezo.SmartFire.activity

import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.utils.UsefullUtils

import java.io.File

import top.zibin.luban.OnCompressListener

internal class CompressChosenFileTask(private val activity: AddDeviceActivity,
                            private val selectedUri: Uri?,
                            private val data: Intent,
                            private val resultCode: Int) : Runnable {


    override fun run() {
        try {
            // A null selectedUri throws here and ends up in the catch below.
            val file = UsefullUtils.copyFile(selectedUri!!)
            UsefullUtils.photoCompress(MyApplication.myApplication, file, object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File?) {
                    activity.runOnUiThread{
                        activity.dismissHUMProgress()
                        // Without a compressed file, the intent keeps the picked URI.
                        if (file != null) {
                            data.data = Uri.fromFile(file)
                        }
                        // parseResult turns the intent into the URI array the chooser expects; a
                        // result code other than RESULT_OK gives null.
                        val results = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                        activity.mFilePathCallback!!.onReceiveValue(results)
                        activity.mFilePathCallback = null
                    }
                }

                override fun onError(e: Throwable?) {
                    activity.runOnUiThread {
                        activity.dismissHUMProgress()
                        // When compression fails, the uncompressed pick is passed on unchanged.
                        activity.mFilePathCallback!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
                        activity.mFilePathCallback = null
                    }
                }
            })
        }catch (e:Exception){
            MyApplication.logger.e(e)
            // no file to hand on: the page's chooser gets its answer all the same
            activity.runOnUiThread {
                activity.dismissHUMProgress()
                activity.mFilePathCallback?.onReceiveValue(null)
                activity.mFilePathCallback = null
            }
        }
    }
}
