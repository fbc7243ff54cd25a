/*
 * Exercises the file upload module in a started application that has no reachable database. It
 * covers the list endpoint's early answer when a key is missing, the download path failing at its
 * lookup, and streaming a stored file through the service extension. It also covers the utility's
 * key check before it queries. Stored files are written under the userfiles tree inside user.dir
 * and deleted in finally blocks, so repeated runs start clean.
 */
package com.valtetra.modules.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ibatis.exceptions.PersistenceException;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

import com.valtetra.modules.file.entity.FileEntity;
import com.valtetra.modules.file.entity.FileUpload;
import com.valtetra.modules.file.entity.FileUploadParams;
import com.valtetra.modules.file.service.FileUploadService;
import com.valtetra.modules.file.utils.FileUploadUtils;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FileUploadTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private FileUploadService fileUploadService;

	@Test
	void fileListWithoutBizTypeAnswersTheRefusal() {
		// Only bizKey is sent, and the endpoint answers 200 with an empty result body without
		// reaching the database.
		ResponseEntity<String> answer = rest.getForEntity("/a/file/fileList?bizKey=k", String.class);
		assertEquals(200, answer.getStatusCodeValue());
		assertEquals("{\"result\":\"\",\"message\":\"\"}", answer.getBody());
	}

	@Test
	void downloadOfUnknownIdFailsAtTheLookupBeforeAnyForward() {
		// the service looks the id up first and the database session cannot be opened
		assertEquals(500, rest.getForEntity("/a/file/download/no-such-id", String.class).getStatusCodeValue());
		// Calling the service directly with the same id surfaces the PersistenceException that the
		// HTTP layer turned into a 500.
		assertThrows(PersistenceException.class, () -> fileUploadService.get("no-such-id"));
	}

	@Test
	void downFileStreamsTheStoredFileAndAnswersBlankForAMissingOne() throws Exception {
		FileEntity entity = new FileEntity();
		// nanoTime keeps the id, and so the stored path, unique per run. A file left behind by an
		// earlier run therefore cannot make the first download find something.
		entity.setFileId("down" + System.nanoTime());
		entity.setFilePath("test/");
		entity.setFileExtension("txt");
		FileUpload upload = new FileUpload(entity);
		upload.setFileName("a b.txt");
		// The assertion pins the real path inside userfiles under user.dir, so the write and
		// delete below stay within that tree.
		Path stored = Path.of(entity.getFileRealPath());
		assertTrue(stored.startsWith(Path.of(System.getProperty("user.dir"), "userfiles")));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Before the file exists, downFile returns an empty string and writes no bytes.
		assertEquals("", fileUploadService.getFileUploadServiceExtend().downFile(upload, new MockHttpServletRequest(), response));
		assertEquals(0, response.getContentAsByteArray().length);
		byte[] bytes = {1, 2, 3, 'x', 0};
		Files.createDirectories(stored.getParent());
		Files.write(stored, bytes);
		try {
			// With the file present, downFile returns null after writing the response itself. The
			// five bytes, including the zero byte, are copied unchanged and the length is 5. The
			// space in the name is percent-encoded as %20 in the UTF-8 filename* form.
			assertNull(fileUploadService.getFileUploadServiceExtend().downFile(upload, new MockHttpServletRequest(), response));
			assertArrayEquals(bytes, response.getContentAsByteArray());
			assertEquals(5, response.getContentLengthLong());
			assertEquals("text/plain", response.getContentType());
			assertEquals("attachment; filename*=UTF-8''a%20b.txt", response.getHeader("Content-Disposition"));
		} finally {
			Files.delete(stored);
		}
	}

	@Test
	void findFileUploadQueriesTheRegisteredServiceOnlyWithBothKeys() {
		// getFileUploadService returns the very bean injected here, so the utility's queries run
		// through the same service.
		assertSame(fileUploadService, FileUploadUtils.getFileUploadService());
		// With both keys present the query runs and fails on the missing database. A blank bizType
		// or a null bizKey returns an empty list without querying.
		assertThrows(PersistenceException.class, () -> FileUploadUtils.findFileUpload("k", "t"));
		assertEquals(List.of(), FileUploadUtils.findFileUpload("k", " "));
		assertEquals(List.of(), FileUploadUtils.findFileUpload(null, "t"));
	}

	@Test
	void aFailedWriteOfTheUploadIsAnsweredNotTakenAsStored() {
		FileEntity entity = new FileEntity();
		entity.setFileId("fail" + System.nanoTime());
		entity.setFilePath("test/");
		FileUploadParams params = new FileUploadParams();
		// The anonymous subclass makes transferTo throw, standing in for a write to disk that
		// breaks partway.
		params.setFile(new MockMultipartFile("file", new byte[] {1}) {
			@Override
			public void transferTo(File dest) throws IOException {
				throw new IOException("transfer interrupted");
			}
		});
		// A non-null return means the caller receives an answer for the failed write instead of a
		// silent success.
		assertNotNull(fileUploadService.getFileUploadServiceExtend().uploadFile(entity, params));
	}
}
