/*
 * Copies a chosen part of a JPEG's EXIF metadata into new bytes and reads a photo's rotation.
 * readMetadata loads the metadata with Sanselan, buildOutputSet copies selected GPS and camera
 * fields plus the decoded bitmap's width and height into a fresh output set, and writeImage writes
 * that set into the JPEG bytes without re-encoding the pixels. Rotation comes either from that
 * metadata through getRotationDegrees or from a file path through android.media.ExifInterface,
 * reached by reflection. Library exceptions surface as IOException carrying the original
 * exception's name and message.
 */
package com.tormelia.common.util;

import android.os.Build;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.GPSTagConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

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
         * The single directory being filled; it reaches a set only through addTo.
         */
        TiffOutputDirectory outputSet;

        private ExifBuilder(int directoryType){
            outputSet = new TiffOutputDirectory(directoryType);
        }

        /**
         * Type 0 is the root directory in Sanselan's numbering.
         */
        public static ExifBuilder rootDirectory(){
            return new ExifBuilder(0);
        }

        public static ExifBuilder exifDirectory(){
            return new ExifBuilder(-3);
        }

        public static ExifBuilder gpsDirectory(){
            return new ExifBuilder(-2);
        }

        /**
         * Null fields, which findField returns for absent tags, are skipped, so missing source
         * tags need no checks; returns this for chaining.
         */
        public ExifBuilder addField(TiffOutputField field) {
            if(field != null)
                outputSet.add(field);
            return this;
        }

        public ExifBuilder addTo(TiffOutputSet set){
            // The set keeps this directory object, so fields added after addTo still appear in it
            // and the chains below may call addTo first. An ImageWriteException, such as a
            // directory of that type already present, is swallowed.
            try{ set.addDirectory(outputSet); } catch(ImageWriteException e){}
            return this;
        }

    }

    public static int getRotationDegrees(JpegImageMetadata md){
        // Null metadata, a missing field or a read failure all give 0. Only 3, 6 and 8 rotate here;
        // every other value gives 0, as in rotationFromOrientation.
        if( md == null ){
            return 0;
        }

        TiffField orientation =
                md.findEXIFValue(ExifTagConstants.EXIF_TAG_ORIENTATION);

        if(orientation == null){
            return 0;
        }

        int value = 0;
        // If reading the value fails it stays 0, which falls to the default case and gives 0.
        try{ value = orientation.getIntValue();
        }catch(Exception e){ e.printStackTrace(); }

        switch( value ){
            default:
            case 1: return 0;
            case 3: return 180;
            case 6: return 90;
            case 8: return 270;
        }
    }

    public static TiffOutputSet buildOutputSet(JpegImageMetadata metadata,
                                                     BitmapUtils.DecodedBitmap decoded,  boolean isStripOrientationTag) throws IOException{
        // getDefaultOutputSet builds an empty set when the file has no EXIF, so the source fields
        // below are simply absent then.
        TiffOutputSet outputSet = getDefaultOutputSet(metadata);
        final TiffOutputSet newOutputSet;

        if( outputSet != null ){
            // The source byte order is reused both for the new set and for encoding the dimension
            // fields.
            int imageType = outputSet.byteOrder;
            newOutputSet = new TiffOutputSet(imageType);

            //update the root directory
            ExifBuilder.rootDirectory().addTo(newOutputSet);

            // exifDirectory() builds type -3, which is Sanselan's GPS directory type, so the GPS
            // fields are copied from the source's GPS directory; gpsDirectory() builds type -2, EXIF.
            TiffOutputDirectory exifDirectory = outputSet.getGPSDirectory();

            if(exifDirectory != null) {
                ExifBuilder.exifDirectory()
                        .addTo(newOutputSet)
                        .addField(exifDirectory.findField(GPSTagConstants.GPS_TAG_GPS_LATITUDE_REF))
                        .addField(exifDirectory.findField(GPSTagConstants.GPS_TAG_GPS_LATITUDE))
                        .addField(exifDirectory.findField(GPSTagConstants.GPS_TAG_GPS_LONGITUDE_REF))
                        .addField(exifDirectory.findField(GPSTagConstants.GPS_TAG_GPS_LONGITUDE))
                        .addField(exifDirectory.findField(GPSTagConstants.GPS_TAG_GPS_ALTITUDE))
                        .addField(exifDirectory.findField(GPSTagConstants.GPS_TAG_GPS_TIME_STAMP))
                        .addField(exifDirectory.findField(GPSTagConstants.GPS_TAG_GPS_DATE_STAMP));
            }

            TiffOutputDirectory gpsDirectory = outputSet.getExifDirectory();
            // This directory is added even when the source has none, since the width and height
            // always go into it and getExifDirectory below needs it present.
            ExifBuilder gpsBuilder = ExifBuilder.gpsDirectory().addTo(newOutputSet);
            if(gpsDirectory != null) {
                gpsBuilder
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_EXPOSURE_TIME))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_FNUMBER))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_ISO))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_CREATE_DATE))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_EXPOSURE_PROGRAM))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_FLASH))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_FOCAL_LENGTH))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_WHITE_BALANCE_1))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_APERTURE_VALUE))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_SHUTTER_SPEED_VALUE))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_METERING_MODE))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_EXPOSURE_COMPENSATION))
                        .addField(gpsDirectory.findField(ExifTagConstants.EXIF_TAG_MAX_APERTURE_VALUE))
                        .addField(outputSet.findField(ExifTagConstants.EXIF_TAG_MAKE))
                        .addField(outputSet.findField(ExifTagConstants.EXIF_TAG_MODEL));
                // Make and Model, searched over the whole source set, are placed in this directory
                // too; the orientation tag is copied only when isStripOrientationTag is false.
                if(!isStripOrientationTag)
                    gpsBuilder.addField(outputSet.findField(ExifTagConstants.EXIF_TAG_ORIENTATION));
            }

            // write the decoded width and height
            try{
                // The dimensions come from the decoded bitmap rather than the source tags, encoded
                // in the source byte order; a failure to create them is printed and the set is
                // returned without them.
                TiffOutputField pixelXDimension =
                        TiffOutputField.create(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH, imageType, Integer.valueOf(decoded.width));
                TiffOutputField pixelYDimension =
                        TiffOutputField.create(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH, imageType, Integer.valueOf(decoded.height));
                gpsBuilder
                        .addField(pixelXDimension)
                        .addField(pixelYDimension);

        }catch(ImageWriteException e){ e.printStackTrace(); }

            // Fields were added in the order of the calls above, so the directory is sorted by tag
            // number before writing.
            newOutputSet.getExifDirectory().sortFields();

        }else{
            newOutputSet = new TiffOutputSet();
        }

        return newOutputSet;

    }

    public static JpegImageMetadata readMetadata(File file) throws IOException{
        try{
            final IImageMetadata imageMetadata = Sanselan.getMetadata(file);
            // Non-JPEG or absent metadata gives null rather than an exception.
            return imageMetadata instanceof JpegImageMetadata ? (JpegImageMetadata)imageMetadata : null;
        }catch(ImageReadException e){
            e.printStackTrace();
            throw new IOException("org.apache.sanselan.ImageReadException:" + e.getMessage());
        }

    }

    public static TiffOutputSet getDefaultOutputSet(JpegImageMetadata metadata) throws IOException {
        // 73 is the byte order used for a new set only when the metadata has no EXIF.
        return getOrCreateOutputSet(metadata, 73);
    }

    public static TiffOutputSet getOrCreateOutputSet(JpegImageMetadata metadata, int createdType) throws IOException{
        TiffOutputSet outputSet = null;

        try{

            TiffImageMetadata jfif = null;

            if( metadata != null ){
                jfif = metadata.getExif();
                if(jfif != null){
                    outputSet = jfif.getOutputSet();
                }
            }

            if( outputSet == null ){
                // When EXIF exists but yields no output set, its own byte order is kept; otherwise
                // createdType is used.
                createdType =
                        jfif != null ? jfif.contents.header.byteOrder : createdType;
                outputSet = new TiffOutputSet(createdType);
            }

        }catch(ImageWriteException e){
            e.printStackTrace();
            throw new IOException("org.apache.sanselan.ImageWriteException:" + e.getMessage());
        }

        return outputSet;

    }

    /**
     * unmodifiedBitmapData must be the complete JPEG file bytes; read and write exceptions are
     * both rethrown as IOException.
     */
    public static void writeImage(byte[] unmodifiedBitmapData,
                                   OutputStream os,  TiffOutputSet exifDirectory) throws IOException{

        try{
            // Replaces only the EXIF segment of the JPEG bytes and streams the result to os,
            // leaving the image data as it was.
            new ExifRewriter().updateExifMetadataLossless(unmodifiedBitmapData, os, exifDirectory);
        }catch(ImageReadException e){
            e.printStackTrace();
            throw new IOException("org.apache.sanselan.ImageReadException:" + e.getMessage());
        }catch(ImageWriteException e){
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
            // Any failure to read the tag yields orientation 1 inside readExifOrientation, which
            // maps to 0 degrees.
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
        // Values other than 3, 6 and 8, including the mirrored 2, 4, 5 and 7, give no rotation.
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
            // Below API level 5 the default 1 is returned without touching ExifInterface.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR){
                return result;
            }
            // Reflection looks up the String constructor, getAttributeInt and the static
            // TAG_ORIENTATION name, passing 1 as the default for an absent tag; errors from the
            // constructor, such as an unreadable file, arrive wrapped in InvocationTargetException
            // and also give 1.
            Class<?> clazz = Class.forName("android.media.ExifInterface");
            Object instance = clazz.getConstructor(String.class).newInstance(path);
            Method method = clazz.getMethod("getAttributeInt", String.class,int.class);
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
