/*
 * Encodes text into a ZXing BitMatrix by choosing the ZXing writer that matches the requested
 * format and handing the call on to it. The four-argument encode funnels into the five-argument
 * one, so the format switch is the only place a format is matched. A new writer is built on each
 * call and nothing is kept between calls. Formats with no case are rejected before any encoding
 * starts.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEWriter;

import java.util.Map;

/**
 * The single-type import of com.google.zxing.WriterException shadows barcode.WriterException from
 * this package, so both throws clauses declare ZXing's exception.
 */
public final class MultiFormatWriter implements Writer {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Passing null hints leaves each delegate writer on its own defaults.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
                             BarcodeFormat format,
                             int width, int height,
                             Map hints)
            throws WriterException {

        Writer next = null;
        // A null format makes this switch throw NullPointerException before any writer is chosen.
        switch (format) {
            case EAN_8:
                next = new EAN8Writer();
                break;
            case UPC_E:
                next = new UPCEWriter();
                break;
            case EAN_13:
                next = new EAN13Writer();
                break;
            case UPC_A:
                next = new UPCAWriter();
                break;
            case QR_CODE:
                next = new com.google.zxing.qrcode.QRCodeWriter();
                break;
            case CODE_39:
                next = new com.google.zxing.oned.Code39Writer();
                break;
            case CODE_93:
                next = new com.google.zxing.oned.Code93Writer();
                break;
            case CODE_128:
                next = new com.google.zxing.oned.Code128Writer();
                break;
            case ITF:
                next = new ITFWriter();
                break;
            case PDF_417:
                next = new com.google.zxing.pdf417.PDF417Writer();
                break;
            case CODABAR:
                next = new com.google.zxing.oned.CodaBarWriter();
                break;
            case DATA_MATRIX:
                next = new com.google.zxing.datamatrix.DataMatrixWriter();
                break;
            case AZTEC:
                next = new com.google.zxing.aztec.AztecWriter();
                break;
            default:
                // Any format without a case above, such as MAXICODE, ends here as an unchecked
                // exception rather than a WriterException.
                throw new IllegalArgumentException("No encoder available for format " + format);
        }
        // Contents, size and hints go through unchanged, and any exception the chosen writer
        // throws reaches the caller as is.
        return next.encode(contents, format, width, height, hints);
    }
}
