/*
 * Builds the REGISTER request, including the image file named by yyzzPath as Base64 text, and adds
 * a registerType header. buildRequest writes the text fields and then calls toBase64Image. That
 * method checks the extension with getMediaType, compresses files over one megabyte, reads the
 * bytes with Okio and encodes them. A failure anywhere in that chain surfaces as
 * IllegalArgumentException and becomes an error Response instead of a request body; parsing of the
 * reply is inherited from BaseResponseService.
 */
package com.bralevex.tcbox.client.service.registry;

import android.graphics.Bitmap;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.Digests;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import image.compress.util.ImageCompressor;
import okhttp3.MediaType;
import okio.BufferedSource;
import okio.Okio;

public final class RegisterRequest<Q extends RegisterRequest.RegisterParams> extends BaseResponseService<Q> {

    @Override
    public Response<String> buildRequest(RegisterParams params, DeviceInfoProvider provider) {

        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("username", params.username);
        builder.appendTag("captcha", params.captcha);
        builder.appendTag("yhname", params.yhname);
        builder.appendTag("companyname", params.companyname);
        builder.appendTag("nsrsbh", params.nsrsbh);
        // Only toBase64Image can throw here. Its message becomes an ErrorInfo with code -1 and no
        // XML is returned, so a bad image stops the whole request.
        try {
            builder.appendTag("yyzzzp", toBase64Image(params.yyzzPath));
        } catch (IllegalArgumentException e) {
            return new Response<>(new ErrorInfo(-1, e.getMessage()));
        }

        builder.appendParentTag("input", null);
        builder.complete("id=\"REGISTER\"");

        return new Response<>(builder.toString());
    }

    @Override
    public Response<Map<String, String>> buildHeaders(Q params, DeviceInfoProvider provider) {
        Map<String, String> header = new HashMap<>();
        // Every register call sends this same fixed header; params and provider are not read.
        header.put("registerType", "LianYun");
        return new Response<>(header);
    }

    private String toBase64Image(String imgPath) {

        MediaType type = getMediaType(imgPath);
        if (type == null) {
            throw new IllegalArgumentException("不支持此图片: " + imgPath);
        }

        File imgFile = new File(imgPath);
        // Files over 1048576 bytes are recompressed into upload.jpg in the original's directory,
        // with the same byte limit passed on. A missing file reports length 0, skips this branch
        // and fails later at the read.
        if (imgFile.length() > 1024 * 1024) { // 限制文件大小: 1M

            ImageCompressor imgCompressor = new ImageCompressor(imgFile.getParent());
            // PNG input switches the compressor to PNG format; JPEG input keeps the compressor's
            // own default.
            if (type.subtype().equals("png")) {
                imgCompressor.setCompressFormat(Bitmap.CompressFormat.PNG);
            }

            try {
                imgFile = imgCompressor.compressToFile(imgFile, "upload.jpg", 1024 * 1024);
            } catch (IOException e) {
                // If compression throws, imgFile was not reassigned, so the original, larger file
                // is read and sent.
                e.printStackTrace();
            }
        }

        byte[] fileBytes = null;
        try {
            BufferedSource source = Okio.buffer(Okio.source(imgFile));
            try {
                fileBytes = source.readByteArray();
            } finally {
                // The finally block releases the file even when readByteArray throws.
                source.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both read failures leave fileBytes null, which is reported through the same
        // IllegalArgumentException path as an unsupported type.
        if (fileBytes == null) {
            throw new IllegalArgumentException("读取图片出错");
        }

        return Digests.getBase64(fileBytes);
    }

    private MediaType getMediaType(String imgPath) {

        // The type is the text after the last dot: "/sdcard/a.b.JPG" gives JPG, which matches
        // image/jpeg because the comparison ignores case. A path with no dot yields the whole
        // path, which normally matches nothing and returns null.
        String[] sa = imgPath.split("\\.");
        String type = sa[sa.length - 1];

        if ("jpg".equalsIgnoreCase(type) || "jpeg".equalsIgnoreCase(type)) {
            return MediaType.parse("image/jpeg");
        } else if ("png".equalsIgnoreCase(type)) {
            return MediaType.parse("image/png");
        }

        return null;
    }

    public static class RegisterParams implements RequestService.RequestParams {

        public final String username;
        public final String yhname;
        public final String password;
        public final String companyname;
        public final String nsrsbh;
        public final String attention;
        public final String attentionphone;
        public final String yyzzPath;
        public final String captcha;

        public RegisterParams(String username, String yhname, String password, String companyname, String nsrsbh, String attention, String attentionphone, String yyzzPath, String captcha) {
            this.username = username;
            this.yhname = yhname;
            this.password = password;
            this.companyname = companyname;
            this.nsrsbh = nsrsbh;
            this.attention = attention;
            this.attentionphone = attentionphone;
            this.yyzzPath = yyzzPath;
            this.captcha = captcha;
        }
    }
}
