/*
 * Declares a document service that fills a template stream with text markers and table data to
 * produce bytes in a chosen format, and converts DOCX input to PDF. It also declares helpers that
 * build a JSON array from a context map, put a file entry into JSON, resolve a files folder id and
 * look up an admin user.
 */
package ru.briledex.util.office.api;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONException;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.service.ServiceContext;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.briledex.util.office.api.tabledata.TableData;

public interface DocumentPrinterIF {
	
	/**
	 * Interface constant, so every implementation shares this folder name string.
	 */
	public static final String BASE_BP_FILES_GLOBAL_FOLDER = "BP files";

	/**
	 * DocumentConstants defines OUTPUT_FORMAT_DOCX and OUTPUT_FORMAT_PDF as int codes of the kind
	 * outputFormat takes.
	 */
	public byte[] print(
			InputStream templateInput, HashMap<String, String> textMarkerMap, List<TableData> tableDataList, int outputFormat) throws Exception;

	/**
	 * Same as above but for one table.
	 */
	public byte[] print(
        InputStream templateInput, HashMap<String, String> textMarkerMap, TableData tableData, int outputFormat) throws Exception;

    public byte[] saveAsPDF(InputStream docxFileInputStream);

    public byte[] saveAsPDF(File docxFile);
    
    public void saveAsPDF(Map<String, Serializable> context, String saveAs, String fileName, String folderName) throws PortalException;
    
    public JSONArray createJSONArray(Map<String, Serializable> context) throws JSONException;
    
    public void putJsonFileInJsonObject(JSONArray jsonArray, FileEntry dlFileEntry);
    
    public long getFilesFolderId(long companyId, long processId, long groupId, boolean insideParents, ServiceContext serviceContext) throws PortalException;
    
    public User getAdmin(long companyId) throws PortalException;
}
