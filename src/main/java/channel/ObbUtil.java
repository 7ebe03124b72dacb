/*
 * Reads the text of the first matching element from an XML file, and unpacks a zip on a new thread
 * while reporting progress to a Handler. The archive is checked before the thread starts, so an
 * invalid zip reaches the caller as a thrown ZipException. Only failures during extraction arrive
 * as message 10003.
 */
package channel;

import android.os.Handler;
import android.os.Message;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.w3c.dom.NodeList;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class ObbUtil {

    /**
     * 读取xml文件中指定元素的文本
     *
     * @return 元素文本，文件不可读或没有该元素时为null
     */
    public static String getXml(File file, String name) {
        try {
            // Matches come in document order from anywhere in the tree, so item(0) is the first
            // one; for <config><version>1.0</version></config> and name version the text is 1.0.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName(name);
            return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
        } catch (Exception e) {
            // Any read or parse failure also gives null, so callers cannot tell it apart from a
            // missing element.
            return null;
        }
    }

    /**
     * 后台解压zip到filePath，进度发给handler：10000开始，10001进度(PERCENT)，10002完成，10003失败
     */
    public static void unZipFileWithProgress(final File zipFile, final String filePath, final Handler handler,
                                             final boolean deleteZip) throws ZipException {
        final ZipFile zFile = new ZipFile(zipFile);
        if (!zFile.isValidZipFile()) {
            throw new ZipException("invalid zip file: " + zipFile);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(10000);
                try {
                    List<?> headers = zFile.getFileHeaders();
                    for (int i = 0; i < headers.size(); i++) {
                        zFile.extractFile((FileHeader) headers.get(i), filePath);
                        Message msg = handler.obtainMessage(10001);
                        // This is integer division, so with 3 entries the steps are 33, 66 and
                        // 100. An empty archive sends no 10001 and goes straight to 10002.
                        msg.getData().putInt("PERCENT", (i + 1) * 100 / headers.size());
                        handler.sendMessage(msg);
                    }
                    if (deleteZip) {
                        // The zip is deleted only after every entry is extracted. On failure it
                        // stays, along with any entries already written.
                        zipFile.delete();
                    }
                    handler.sendEmptyMessage(10002);
                } catch (ZipException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(10003);
                }
            }
        }).start();
    }
}
