/*
 * Pairs a zero-based cell index, held in the field row, with a column kind; the importer expects a
 * header cell at that index starting with the kind's getHeader text.
 */
package de.evrirel.eedb.network.exchange.review.importing;

/**
 * Spalten-Infos für Excel-Import
 */
public final class ColumnInfo {
	public enum ColumnType {
		ID, CATALOG, ANSWER, MAPPING;
		
		public String getHeader() {
			switch (this) {
				case ID:
					return "ID";
				case CATALOG:
					return "Fragenkatalog";
				case ANSWER:
					return "Antwort";
				case MAPPING:
					return "Busnet-Mapping";
			}
			return null;
		}
	};
	
	public int row;
	public ColumnType type;
	
	/**
	 * ctor
	 * 
	 * @param row
	 * @param type
	 */
	public ColumnInfo(int row, ColumnType type) {
		this.row = row;
		this.type = type;
	}	
}
