/*
 * Resolves and creates the app's folders on disk. Three working folders (decoded cache, record
 * temp and temp) sit under the directory FileUtils.getStorageDir gives for "recorderDir". The
 * Audios and Videos folders sit under padstudio/<app name> in external storage. Each getter builds
 * its path and creates the missing levels before returning it. getPcmPath builds on
 * getDecodedCacheDir to map a pad's raw resource id to a .pcm file name in the decoded cache.
 * Nothing is cached between calls, so every call checks the disk again.
 */
package com.lordavia.electrodrumpad.sound;

import android.content.Context;
import android.os.Environment;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.electrodrumpad.util.FileUtils;

import java.io.File;

public class AudioFiles
{

    /**
     * Returns <recorderDir>/AudioDecodedCache, the folder that getPcmPath puts its .pcm names in.
     * mkdir creates only this last level and its boolean result is ignored. The File is therefore
     * returned even when creation failed, for example when the parent is missing.
     */
    public static File getDecodedCacheDir(Context context){
        File dir= FileUtils.getStorageDir(context,"recorderDir");
        File cacheDir = new File(dir, "AudioDecodedCache");
        if(!cacheDir.exists()||!cacheDir.isDirectory()){
            cacheDir.mkdir();
        }
        return cacheDir;
    }
    /**
     * Follows the same pattern as getDecodedCacheDir, for <recorderDir>/recordTemp. All three
     * working folders share one parent, so they sit side by side.
     */
    public static File getTempRecordDir(Context context){
        File dir= FileUtils.getStorageDir(context,"recorderDir");
        File tempFile = new File(dir, "recordTemp");
        if(!tempFile.exists()||!tempFile.isDirectory()){
            tempFile.mkdir();
        }
        return tempFile;

    }

    /**
     * Returns <recorderDir>/temp, created on demand like the other two working folders.
     */
    public static File getTempDir(Context context){
        File dir= FileUtils.getStorageDir(context,"recorderDir");
        File tempFile = new File(dir, "temp");
        if(!tempFile.exists()||!tempFile.isDirectory()){
            tempFile.mkdir();
        }
        return tempFile;
    }



    /**
     * Builds <external storage root>/padstudio/<app_name_common string>/Audios. This tree lies
     * outside the recorderDir tree used by the three getters above.
     */
    public static File getAudiosDir(Context context){
        Environment.getExternalStorageState();
        // mkdir creates one level per call, so padstudio is made first, then the app folder, then
        // Audios. Skipping a parent would make the child's mkdir fail.
        File vendorDir=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+ File.separator+"padstudio");
        if(!vendorDir.exists()){
            vendorDir.mkdir();
        }
        // The folder name comes from the app_name_common string resource, so changing that string
        // changes where later files are written.
        File appDir=new File(vendorDir,context.getResources().getString(R.string.app_name_common));
        if(!appDir.exists()){
            appDir.mkdir();
        }
        File cacheDir = new File(appDir, "Audios");
        if(!cacheDir.exists()||!cacheDir.isDirectory()){
            cacheDir.mkdir();
        }
        return cacheDir;
    }


    /**
     * Mirrors getAudiosDir with a Videos leaf. Both share the padstudio/<app name> parent, and
     * whichever runs first creates it.
     */
    public static File getVideosDir(Context context){
        Environment.getExternalStorageState();
        File vendorDir=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+ File.separator+"padstudio");
        if(!vendorDir.exists()){
            vendorDir.mkdir();
        }
        File appDir=new File(vendorDir,context.getResources().getString(R.string.app_name_common));
        if(!appDir.exists()){
            appDir.mkdir();
        }
        File cacheDir = new File(appDir, "Videos");
        if(!cacheDir.exists()||!cacheDir.isDirectory()){
            cacheDir.mkdir();
        }
        return cacheDir;
    }



    /**
     * Maps a pad's raw resource id to "<decoded cache dir>/<resource name>.pcm", e.g. R.raw.drum3
     * gives ".../AudioDecodedCache/drum3.pcm". Any id not listed here returns null, so a pad added
     * to SoundManager.init also needs a branch here. Resource ids are compared with if/else
     * rather than switch, which keeps the chain valid when R fields are not compile-time
     * constants.
     */
    public static String getPcmPath(int resId, Context context)
    {

        // Each branch calls getDecodedCacheDir again, so the existence check and a possible mkdir
        // run on every lookup. String concatenation turns the File into its path.
        if (resId== R.raw.bass0) {
            return getDecodedCacheDir(context)+"/"+"bass0.pcm";
        }
        else if (resId== R.raw.bass1) {
            return getDecodedCacheDir(context)+"/"+"bass1.pcm";
        }
        else if (resId== R.raw.bass2) {
            return getDecodedCacheDir(context)+"/"+"bass2.pcm";
        }
        else if (resId== R.raw.bass3) {
            return getDecodedCacheDir(context)+"/"+"bass3.pcm";
        }
        else if (resId== R.raw.bass4) {
            return getDecodedCacheDir(context)+"/"+"bass4.pcm";
        }
        else if (resId== R.raw.bass5) {
            return getDecodedCacheDir(context)+"/"+"bass5.pcm";
        }

        else if (resId== R.raw.drum0) {
            return getDecodedCacheDir(context)+"/"+"drum0.pcm";
        }
        else if (resId== R.raw.drum1) {
            return getDecodedCacheDir(context)+"/"+"drum1.pcm";
        }
        else if (resId== R.raw.drum2) {
            return getDecodedCacheDir(context)+"/"+"drum2.pcm";
        }
        else if (resId== R.raw.drum3) {
            return getDecodedCacheDir(context)+"/"+"drum3.pcm";
        }
        else if (resId== R.raw.drum4) {
            return getDecodedCacheDir(context)+"/"+"drum4.pcm";
        }
        else if (resId== R.raw.drum5) {
            return getDecodedCacheDir(context)+"/"+"drum5.pcm";
        }

        else if (resId== R.raw.loop0) {
            return getDecodedCacheDir(context)+"/"+"loop0.pcm";
        }
        else if (resId== R.raw.loop1) {
            return getDecodedCacheDir(context)+"/"+"loop1.pcm";
        }
        else if (resId== R.raw.loop2) {
            return getDecodedCacheDir(context)+"/"+"loop2.pcm";
        }
        else if (resId== R.raw.loop3) {
            return getDecodedCacheDir(context)+"/"+"loop3.pcm";
        }
        else if (resId== R.raw.loop4) {
            return getDecodedCacheDir(context)+"/"+"loop4.pcm";
        }
        else if (resId== R.raw.loop5) {
            return getDecodedCacheDir(context)+"/"+"loop5.pcm";
        }


        //------synth
        else if (resId== R.raw.synth0) {
            return getDecodedCacheDir(context)+"/"+"synth0.pcm";
        }
        else if (resId== R.raw.synth1) {
            return getDecodedCacheDir(context)+"/"+"synth1.pcm";
        }
        else if (resId== R.raw.synth2) {
            return getDecodedCacheDir(context)+"/"+"synth2.pcm";
        }
        else if (resId== R.raw.synth3) {
            return getDecodedCacheDir(context)+"/"+"synth3.pcm";
        }
        else if (resId== R.raw.synth4) {
            return getDecodedCacheDir(context)+"/"+"synth4.pcm";
        }
        else if (resId== R.raw.synth5) {
            return getDecodedCacheDir(context)+"/"+"synth5.pcm";
        }
        //-----end synth

        //---------------percission

        else if (resId== R.raw.percission0) {
            return getDecodedCacheDir(context)+"/"+"percission0.pcm";
        }
        else if (resId== R.raw.percission1) {
            return getDecodedCacheDir(context)+"/"+"percission1.pcm";
        }
        else if (resId== R.raw.percission2) {
            return getDecodedCacheDir(context)+"/"+"percission2.pcm";
        }
        else if (resId== R.raw.percission3) {
            return getDecodedCacheDir(context)+"/"+"percission3.pcm";
        }
        else if (resId== R.raw.percission4) {
            return getDecodedCacheDir(context)+"/"+"percission4.pcm";
        }
        else if (resId== R.raw.percission5) {
            return getDecodedCacheDir(context)+"/"+"percission5.pcm";
        }
        //----------end percission

        //-----------melodic
        else if (resId== R.raw.melodic0) {
            return getDecodedCacheDir(context)+"/"+"melodic0.pcm";
        }
        else if (resId== R.raw.melodic1) {
            return getDecodedCacheDir(context)+"/"+"melodic1.pcm";
        }
        else if (resId== R.raw.melodic2) {
            return getDecodedCacheDir(context)+"/"+"melodic2.pcm";
        }
        else if (resId== R.raw.melodic3) {
            return getDecodedCacheDir(context)+"/"+"melodic3.pcm";
        }
        else if (resId== R.raw.melodic4) {
            return getDecodedCacheDir(context)+"/"+"melodic4.pcm";
        }
        else if (resId== R.raw.melodic5) {
            return getDecodedCacheDir(context)+"/"+"melodic5.pcm";
        }


        //-------------end melodic
        //-------------lead
        else if (resId== R.raw.lead0) {
            return getDecodedCacheDir(context)+"/"+"lead0.pcm";
        }
        else if (resId== R.raw.lead1) {
            return getDecodedCacheDir(context)+"/"+"lead1.pcm";
        }
        else if (resId== R.raw.lead2) {
            return getDecodedCacheDir(context)+"/"+"lead2.pcm";
        }
        else if (resId== R.raw.lead3) {
            return getDecodedCacheDir(context)+"/"+"lead3.pcm";
        }
        else if (resId== R.raw.lead4) {
            return getDecodedCacheDir(context)+"/"+"lead4.pcm";
        }
        else if (resId== R.raw.lead5) {
            return getDecodedCacheDir(context)+"/"+"lead5.pcm";
        }
        //----------end lead

        //----------vocal
        else if (resId== R.raw.vocal0) {
            return getDecodedCacheDir(context)+"/"+"vocal0.pcm";
        }
        else if (resId== R.raw.vocal1) {
            return getDecodedCacheDir(context)+"/"+"vocal1.pcm";
        }
        else if (resId== R.raw.vocal2) {
            return getDecodedCacheDir(context)+"/"+"vocal2.pcm";
        }
        else if (resId== R.raw.vocal3) {
            return getDecodedCacheDir(context)+"/"+"vocal3.pcm";
        }
        else if (resId== R.raw.vocal4) {
            return getDecodedCacheDir(context)+"/"+"vocal4.pcm";
        }
        else if (resId== R.raw.vocal5) {
            return getDecodedCacheDir(context)+"/"+"vocal5.pcm";
        }
        //------------end vocal
        else
            return null;



    }
}
