// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface FileFolderConstants {
	Integer TABLE_RELATIONSHIPS = 6004;
	Integer ATT_TITLE_BLOCK_DESCRIPTION = 1000002;
}
