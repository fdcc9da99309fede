package app.barcode.datamatrix;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import com.google.zxing.datamatrix.decoder.Decoder;

import com.google.zxing.datamatrix.detector.Detector;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Data Matrix codes in an image.
 *
 */
public final class DataMatrixReader implements Reader {

    /**
     * Zero-length, so one shared instance serves every pure-mode result; that path runs no
     * detector and has no corner points.
     */
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    
    private final Decoder decoder = new Decoder();

	@Override
	public void reset() {
	}

	@Override
	public Result decode(BinaryBitmap image) throws ChecksumException, FormatException,
	    NotFoundException {
	  return decode(image, null);
	}

    /**
	 * Locates and decodes a Data Matrix code in an image.
	 *
	 * @return the decoded result
	 * @throws NotFoundException if a Data Matrix code cannot be found
	 * @throws FormatException if a Data Matrix code cannot be decoded
	 */
	@Override
	public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
	    throws NotFoundException, ChecksumException, FormatException {
		DecoderResult decoderResult;
		ResultPoint[] points;
		// Only the presence of the PURE_BARCODE key matters; its value is never read. Pure mode
		// skips detection and treats the code as unrotated and bounded by the outermost black
		// pixels.
		if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
		  BitMatrix bits = extractPureBits(image.getBlackMatrix());
		  decoderResult = decoder.decode(bits);
		  points = NO_POINTS;
		} else {
		  DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect();
		  decoderResult = decoder.decode(detectorResult.getBits());
		  points = detectorResult.getPoints();
		}

		Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points,
		    BarcodeFormat.DATA_MATRIX);
		List<byte[]> byteSegments = decoderResult.getByteSegments();
		// Optional metadata is attached only when the decoder produced it.
		if (byteSegments != null) {
		  result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
		}
		String ecLevel = decoderResult.getECLevel();
		if (ecLevel != null) {
		  result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}
		return result;
	}

	/**
	 * Reads the modules of a pure, unrotated code lying between the top-left and
	 * bottom-right set pixels of the image.
	 *
	 * @param image image to decode
	 * @return the sampled module matrix
	 * @throws NotFoundException if no Data Matrix Code can be found
	 */
	private static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {

		  int[] leftTopBlack = image.getTopLeftOnBit();
		  int[] bottomRightBlack = image.getBottomRightOnBit();
		  if (leftTopBlack == null || bottomRightBlack == null) {
		    throw NotFoundException.getNotFoundInstance();
		  }

		  // The width of the first black run on the top row is taken as one module.
		  int moduleSize = findModuleSize(leftTopBlack, image);
		  
		  int top = leftTopBlack[1];
		  int bottom = bottomRightBlack[1];
		  int left = leftTopBlack[0];
		  int right = bottomRightBlack[0];

		  // Integer division drops leftover pixels; for example, 103 pixels at 5 per module gives
		  // 20 columns.
		  int matrixWidth = (right - left + 1) / moduleSize;
		  int matrixHeight = (bottom - top + 1) / moduleSize;
		  if (matrixWidth <= 0 || matrixHeight <= 0) {
		    throw NotFoundException.getNotFoundInstance();
		  }

		  // Push in the "border" by half the module width so that we start
		  // sampling in the middle of the module.
		  int nudge = moduleSize >> 1;
		  // With 5-pixel modules the nudge is 2, so sampling lands on pixel 2 of each module.
		  top += nudge;
		  left += nudge;

		  // Now just read off the bits
		  BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
		  for (int y = 0; y < matrixHeight; y++) {
			int iOffset = top + y * moduleSize;
			for (int x = 0; x < matrixWidth; x++) {
				// Only the centre pixel of each module is read.
				if (image.get(left + x * moduleSize, iOffset)) {
					bits.set(x, y);
				}
			}
		  }
		  return bits;
	}

	/**
	* @param leftTopBlack int[] containing top-left black pixel coordinates
	* @param image image to scan
	* @return the thickness of a module
	* @throws NotFoundException if the black run reaches the right edge or is empty
	*/
	private static int findModuleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
		int width = image.getWidth();
		// Walks right along the top-left pixel's row until the first white pixel.
		int x = leftTopBlack[0];
		int y = leftTopBlack[1];
		while (x < width && image.get(x, y)) {
			x++;
		}
		// A run that reaches the right edge has no measurable end, so no code is reported.
		if (x == width) {
			throw NotFoundException.getNotFoundInstance();
		}

		int moduleSize = x - leftTopBlack[0];
		if (moduleSize == 0) {
			throw NotFoundException.getNotFoundInstance();
		}
		return moduleSize;
	}
}
