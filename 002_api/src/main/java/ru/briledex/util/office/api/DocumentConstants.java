/*
 * Holds integer output-format codes and a string key naming the interface's saveAsPDF task.
 */
package ru.briledex.util.office.api;

public class DocumentConstants {

	public static final int OUTPUT_FORMAT_DOCX = 1010;

	public static final int OUTPUT_FORMAT_PDF = 1020;

	public static final String FROM_CREATE_PDF_SERVICE_TASK =
		"ru_briledex_util_office_api_DocumentPrinterIF.saveAsPDF";

}
