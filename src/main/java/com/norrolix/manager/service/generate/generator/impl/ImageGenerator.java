/*
 * Produces random image bytes in one of two modes, chosen by the from-folder option. In the first
 * mode it draws 20 translucent random ovals on a canvas of the configured width and height and
 * encodes the result as PNG. In the second it returns the raw bytes of a randomly picked file from
 * a folder, among the names that end in one of the configured suffixes. The option keys are
 * registered and reset through the shared generator config, which also enables only the fields
 * that apply to the current mode. The matching file list is scanned lazily by doGenerate in folder
 * mode and kept until setProperty changes the mode, folder or suffixes.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.util.ResourceUtils;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

// 图片生成器
public class ImageGenerator extends AbstractGenerator {
    public static final String GEN_CONF_IMG_WIDTH = "imgWidth";
    public static final String GEN_CONF_IMG_HEIGTH = "imgHeight";
    public static final String GEN_CONF_IMG_FROM_FOLDER = "imgFromFolder";
    public static final String GEN_CONF_IMG_FOLDER_PATH = "imgFolderPath";
    public static final String GEN_CONF_IMG_FILE_SUFFIX = "imgFileSuffix";

    /**
     * Files found by the last folder scan, which random picks in folder mode draw from; fileLoaded
     * tells doGenerate whether this list is current.
     */
    protected List<Path> imgPathList = new ArrayList<>();
    protected boolean fileLoaded;

    @Override
    public String getGeneratorName() {
        return "GEN_IMG";
    }

    @Override
    protected void subInitKeys() {
        // Width and height defaults are stored as text and are turned into ints with toString and
        // parseInt when an image is drawn.
        defaultGeneratorConfig.addKey(GEN_CONF_IMG_WIDTH, "256", Messages.getMessage("manager.service.generate.generator.text.img_width"), PropertyWidgetType.INTEGER);
        defaultGeneratorConfig.addKey(GEN_CONF_IMG_HEIGTH, "256", Messages.getMessage("manager.service.generate.generator.text.img_height"), PropertyWidgetType.INTEGER);
        defaultGeneratorConfig.addKey(GEN_CONF_IMG_FROM_FOLDER, false, Messages.getMessage("manager.service.generate.generator.text.img_from_folder"), PropertyWidgetType.CHECKBOX);
        defaultGeneratorConfig.addKey(GEN_CONF_IMG_FOLDER_PATH, "", Messages.getMessage("manager.service.generate.generator.text.img_folder_path"), PropertyWidgetType.FOLDER);
        // Suffixes are joined with the platform line separator because loadFilesFromFolder splits
        // the stored text on that same separator; the default gives five entries, one per line in
        // the multi-line field.
        final String suffix = "jpg" + System.lineSeparator() + "jpeg" + System.lineSeparator() + "png" + System.lineSeparator()
                + "bmp" + System.lineSeparator() + "gif";
        defaultGeneratorConfig.addKey(GEN_CONF_IMG_FILE_SUFFIX, suffix, Messages.getMessage("manager.service.generate.generator.text.img_file_suffix"), PropertyWidgetType.MULTITEXT);
    }

    @Override
    protected void subReset() {
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_IMG_WIDTH);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_IMG_HEIGTH);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_IMG_FROM_FOLDER);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_IMG_FOLDER_PATH);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_IMG_FILE_SUFFIX);
    }

    @Override
    public boolean validValue(String key, Object value) {
        try {
            switch (key) {
                case GEN_CONF_IMG_WIDTH:
                case GEN_CONF_IMG_HEIGTH:
                    // Width and height must parse as ints from 1 to 2047: "256" passes, while "0"
                    // and "2048" fail. Text such as "abc" or a null value throws, and the catch
                    // below turns that into false.
                    int val = Integer.parseInt(value.toString());
                    return val > 0 && val < 2048;
                default:
                    // Other keys go to the parent check, and an exception there also yields false
                    // through the same catch.
                    return super.validValue(key, value);
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        // The cast unboxes the stored option, so it expects a Boolean value under this key.
        boolean fromFolder = (boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_IMG_FROM_FOLDER);
        switch (key) {
            case GEN_CONF_IMG_WIDTH:
            case GEN_CONF_IMG_HEIGTH:
                // Size fields apply only to drawn images, while folder and suffix fields apply
                // only in folder mode; every other key stays enabled.
                return !fromFolder;
            case GEN_CONF_IMG_FOLDER_PATH:
            case GEN_CONF_IMG_FILE_SUFFIX:
                return fromFolder;
            default:
                return true;
        }
    }

    @Override
    public void setProperty(String key, Object value) {
        super.setProperty(key, value);
        // Switching the source mode, folder path or suffix list drops the cached file list so the
        // next generate reloads it.
        if (key.equals(GEN_CONF_IMG_FROM_FOLDER) || key.equals(GEN_CONF_IMG_FOLDER_PATH)
                || key.equals(GEN_CONF_IMG_FILE_SUFFIX)) {
            imgPathList.clear();
            fileLoaded = false;
        }
    }

    /**
     * Nothing to prepare here; the file list is filled on demand by doGenerate.
     */
    @Override
    protected void doInitLocalField() {

    }

    /**
     * Failures such as a missing folder are thrown, so the generation stops with the cause. Matching
     * ignores case and checks only the end of the name, so "png" also matches "xpng".
     */
    protected void loadFilesFromFolder() {
        // Clearing first makes a rescan replace the old list rather than append to it.
        imgPathList.clear();
        String folderPath = defaultGeneratorConfig.getPropertyValue(GEN_CONF_IMG_FOLDER_PATH).toString();
        String suffix = defaultGeneratorConfig.getPropertyValue(GEN_CONF_IMG_FILE_SUFFIX).toString();
        String[] suffixArray = suffix.split(System.lineSeparator());
        // 从目录加载所有图片文件
        try {
            // newDirectoryStream lists only the folder's direct entries, so files inside
            // subfolders are never picked.
            Path dir = Paths.get(folderPath);
            DirectoryStream<Path> stream = Files.newDirectoryStream(dir);
            for (Path entry : stream) {
                String fileName = entry.getFileName().toString().toLowerCase();
                for (String s : suffixArray) {
                    if (fileName.endsWith(s.toLowerCase())) {
                        imgPathList.add(entry);
                        // Stopping at the first matching suffix adds each file once, even when
                        // several suffixes match its name.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // The wrap turns checked I/O errors into an unchecked one; since fileLoaded is then
            // not set, the next call scans again.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Object doGenerate() {
        // The folder is scanned only in folder mode, and the flag is set only after a scan that did
        // not fail. It is only cleared again by changing the from-folder option, folder or suffixes.
        if (!fileLoaded && (boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_IMG_FROM_FOLDER)) {
            loadFilesFromFolder();
            fileLoaded = true;
        }
        // The option is read again here, so a cleared checkbox always draws an image even if a
        // file list is cached.
        if (!(boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_IMG_FROM_FOLDER)) {
            // 读取属性值
            int width = Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_IMG_WIDTH).toString());
            int height = Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_IMG_HEIGTH).toString());
            // 创建图片
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            // 获取图片的Graphics2D对象，用于绘制圆
            Graphics2D graphics = image.createGraphics();

            for (int i = 0; i < 20; i++) { // 随机画20个圆
                // Each oval's corner lies anywhere inside the canvas and its size is 10 to 109
                // pixels per side. For example, with width 256 and a random draw of 0.5, x is 128;
                // a size draw of 0.37 gives w = 37 + 10 = 47. Parts past the edge are clipped.
                int x = (int) (Math.random() * width);
                int y = (int) (Math.random() * height);
                int w = (int) (Math.random() * 100) + 10;
                int h = (int) (Math.random() * 100) + 10;
                int red = (int) (Math.random() * 256);
                int green = (int) (Math.random() * 256);
                int blue = (int) (Math.random() * 256);
                // An alpha of 128 out of 255 makes each oval blend about half with what is under
                // it, so overlapping ovals mix their colours.
                Color color = new Color(red, green, blue, 128); // 透明度为128的随机颜色
                // 设置颜色
                graphics.setColor(color);
                // 绘制圆
                graphics.fillOval(x, y, w, h);
            }
            // 完成绘图操作
            graphics.dispose();

            // 将图片保存到字节数组
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // The PNG is encoded in memory and returned as a byte array; an encoding error is
                // rethrown unchecked.
                ImageIO.write(image, "png", bos);
                return bos.toByteArray();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            // If getRandomElement returns null, the generated value is null rather than an error.
            Path path = ResourceUtils.getRandomElement(imgPathList);
            try {
                // File bytes are returned unchanged, so the result keeps whatever format the
                // picked file has.
                return path == null ? null : Files.readAllBytes(path);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
