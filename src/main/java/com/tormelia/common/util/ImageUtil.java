package com.tormelia.common.util;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helpers for reading and writing image EXIF metadata and for reading the rotation of a photo.
 */
public class ImageUtil{

    /**
     * Collects fields into a new output directory of the given type and adds that directory to an output set.
     */
    private static class ExifBuilder {

        /**
         * Each builder holds one new directory of the type given to its constructor.
         */
        b.a.a.b.b.c.g outputSet;

        private ExifBuilder(int directoryType){
            outputSet = new b.a.a.b.b.c.g(directoryType);
        }

        public static ExifBuilder rootDirectory(){
            return new ExifBuilder(0);
        }

        public static ExifBuilder exifDirectory(){
            return new ExifBuilder(-3);
        }

        public static ExifBuilder gpsDirectory(){
            return new ExifBuilder(-2);
        }

        public ExifBuilder addField(b.a.a.b.b.c.i field) {
            // Null fields are skipped, so tags absent from the source are simply left out.
            if(field != null)
                outputSet.a(field);
            return this;
        }

        public ExifBuilder addTo(b.a.a.b.b.c.k set){
            // A failure to add the directory is ignored and the chain continues.
            try{ set.a(outputSet); } catch(b.a.a.e e){}
            return this;
        }

    }

    public static int getRotationDegrees(b.a.a.b.a.b_2 md){
        // Null metadata, a missing field or a read failure all give 0. Only 6 and 8 rotate here;
        // every other value, 3 included, gives 0, unlike rotationFromOrientation.
        if( md == null ){
            return 0;
        }

        b.a.a.b.b.f orientation =
                md.a(b.a.a.b.b.a.b_2.G);

        if(orientation == null){
            return 0;
        }

        int value = 0;
        try{ value = orientation.g();
        }catch(Exception e){ e.printStackTrace(); }

        switch( value ){
            default:
            case 1: return 0;
            case 6: return 90;
            case 8: return 270;
        }
    }

    public static b.a.a.b.b.c.k buildOutputSet(b.a.a.b.a.b_2 metadata,
                                                     BitmapUtils.DecodedBitmap decoded,  boolean isStripOrientationTag) throws IOException{
        b.a.a.b.b.c.k outputSet = getDefaultOutputSet(metadata);
        final b.a.a.b.b.c.k newOutputSet;

        if( outputSet != null ){
            int imageType = outputSet.a;
            // The new set keeps the source's type. Only the fields listed below are copied;
            // everything else in the source is dropped.
            newOutputSet = new b.a.a.b.b.c.k(imageType);

            //update the root directory
            ExifBuilder.rootDirectory().addTo(newOutputSet);

            b.a.a.b.b.c.g exifDirectory = outputSet.d();

            if(exifDirectory != null) {
                // The directory is added before its fields, and addField skips any field the
                // source lacks.
                ExifBuilder.exifDirectory()
                        .addTo(newOutputSet)
                        .addField(exifDirectory.a(b.a.a.b.b.a.c.bb_))
                        .addField(exifDirectory.a(b.a.a.b.b.a.c.aZ_))
                        .addField(exifDirectory.a(b.a.a.b.b.a.c.ba_))
                        .addField(exifDirectory.a(b.a.a.b.b.a.c.aY_))
                        .addField(exifDirectory.a(b.a.a.b.b.a.c.bc_))
                        .addField(exifDirectory.a(b.a.a.b.b.a.c.by_))
                        .addField(exifDirectory.a(b.a.a.b.b.a.c.bw_));
            }

            b.a.a.b.b.c.g gpsDirectory = outputSet.c();
            // The gps builder is always added, even without a source directory, because the
            // dimension fields below are written into it.
            ExifBuilder gpsBuilder = ExifBuilder.gpsDirectory().addTo(newOutputSet);
            if(gpsDirectory != null) {
                gpsBuilder
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.A))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.B))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.C))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.cT))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.cx))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.br))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.bF))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.ae))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.ag))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.bE))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.dS))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.cU))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.cM))
                        .addField(gpsDirectory.a(b.a.a.b.b.a.b_2.cN))
                        .addField(outputSet.a(b.a.a.b.b.a.b_2.cH))
                        .addField(outputSet.a(b.a.a.b.b.a.b_2.cI));
                // The field that getRotationDegrees reads is copied only when not stripping, and
                // only when the source has a gps directory.
                if(!isStripOrientationTag)
                    gpsBuilder.addField(outputSet.a(b.a.a.b.b.a.b_2.G));
            }

            // write the decoded width and height
            try{
                // Width and height come from the decoded bitmap, not the source metadata. If
                // building them fails, the error is printed and the set is returned without them.
                b.a.a.b.b.c.i pixelXDimension =
                        b.a.a.b.b.c.i.a(b.a.a.b.b.a.b_2.ek, imageType, Integer.valueOf(decoded.width));
                b.a.a.b.b.c.i pixelYDimension =
                        b.a.a.b.b.c.i.a(b.a.a.b.b.a.b_2.el, imageType, Integer.valueOf(decoded.height));
                gpsBuilder
                        .addField(pixelXDimension)
                        .addField(pixelYDimension);

        }catch(b.a.a.e e){ e.printStackTrace(); }

            newOutputSet.c().b();

        }else{
            newOutputSet = new b.a.a.b.b.c.k();
        }

        return newOutputSet;

    }

    public static b.a.a.b.a.b_2 readMetadata(File file) throws IOException{
        try{
            final b.a.a.a.d imageMetadata = b.a.a.f.a(file);
            // Returns null when the file's metadata is not of the expected type. Read failures are
            // rethrown as IOException with the library exception's name in the message.
            return imageMetadata instanceof b.a.a.b.a.b_2 ? (b.a.a.b.a.b_2)imageMetadata : null;
        }catch(b.a.a.d e){
            e.printStackTrace();
            throw new IOException("org.apache.sanselan.ImageReadException:" + e.getMessage());
        }

    }

    public static b.a.a.b.b.c.k getDefaultOutputSet(b.a.a.b.a.b_2 metadata) throws IOException {
        // Uses 73 as the type when nothing in the metadata supplies one.
        return getOrCreateOutputSet(metadata, 73);
    }

    public static b.a.a.b.b.c.k getOrCreateOutputSet(b.a.a.b.a.b_2 metadata, int createdType) throws IOException{
        b.a.a.b.b.c.k outputSet = null;

        try{

            b.a.a.b.b.h jfif = null;

            if( metadata != null ){
                jfif = metadata.a();
                if(jfif != null){
                    outputSet = jfif.c();
                }
            }

            // Reached when there is no metadata or it holds no set. The type then comes from jfif
            // when present, else from createdType.
            if( outputSet == null ){
                createdType =
                        jfif != null ? jfif.b.a.a : createdType;
                outputSet = new b.a.a.b.b.c.k(createdType);
            }

        }catch(b.a.a.e e){
            e.printStackTrace();
            throw new IOException("org.apache.sanselan.ImageWriteException:" + e.getMessage());
        }

        return outputSet;

    }

    public static void writeImage(byte[] unmodifiedBitmapData,
                                   OutputStream os,  b.a.a.b.b.c.k exifDirectory) throws IOException{

        try{
            // Both library exceptions become IOException, and callers can tell them apart only by
            // the message prefix.
            new b.a.a.b.a.a.a_2().a(unmodifiedBitmapData, os, exifDirectory);
        }catch(b.a.a.d e){
            e.printStackTrace();
            throw new IOException("org.apache.sanselan.ImageReadException:" + e.getMessage());
        }catch(b.a.a.e e){
            e.printStackTrace();
            throw new IOException("org.apache.sanselan.ImageWriteException:" + e.getMessage());
        }

    }

    /***/
    /*
     *
     * Rotation of bitmap
     *
     */
    /****/

    /**
     * 获取照片旋转度数
     * @param path 要读取的照片路径
     * @return 旋转度数
     */
    public static int getRotationFromPath(String path){
        int result = 0;
        try {
            // An IOException yields 0, i.e. no rotation.
            result = rotationFromOrientation(readExifOrientation(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * EXIF 方向值转换为旋转角度
     * @param orientation EXIF 方向值
     * @return 旋转角度
     */
    public static int rotationFromOrientation(int orientation) {
        int result = 0;
        switch (orientation) {
            case 3:
                result = 180;
                break;
            case 6:
                result = 90;
                break;
            case 8:
                result = 270;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * 通过反射读取照片的 EXIF 方向值, 读取不到时返回 1
     */
    private static int readExifOrientation(String path) throws IOException{
        int result = 1;
        try {
            // Below ECLAIR the returned 1 maps to rotation 0.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR){
                return result;
            }
            // Any reflection failure below is printed and the default 1 is returned, which
            // rotationFromOrientation turns into 0.
            Class<?> clazz = Class.forName("android.media.ExifInterface");
            Object instance = clazz.getConstructor(String.class).newInstance(path);
            Method method = clazz.getMethod("getAttributeInt", String.class,int.class);
            // The tag name is read from the TAG_ORIENTATION field, and 1 is passed as the default
            // when the file lacks the tag.
            return (Integer) method.invoke(instance, (String) clazz.getField("TAG_ORIENTATION").get(null), 1);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return result;
    }

}
