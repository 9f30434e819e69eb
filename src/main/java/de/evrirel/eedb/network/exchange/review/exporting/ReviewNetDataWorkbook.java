package de.evrirel.eedb.network.exchange.review.exporting;

import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.Bussystem.Bustype;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.InterfaceMapping;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.factory.Factory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
* ReviewNetDataWorkbook.java -
* 
* Title: ReviewNetDataWorkbook
* Description: A Netzdaten-Workbook implements some standard functionality for the generated spread sheet.
* 
* @see de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook
*/
public class ReviewNetDataWorkbook extends ExcelWorkbook {

	private List<DefaultExcelSheet> mSheets = null;
	/**
	* ReviewNetDataWorkbook.
	* 
	* @param pProxiedFactory Factory to retrieve data.
	 */
	protected ReviewNetDataWorkbook(Factory pProxiedFactory) {

		super(pProxiedFactory, WORKBOOK_TYPE.XLSX_STREAM);
	}
	
	/**
	* Creates the ByteArrayOutputStream.
	* 
	* @param pStream ByteArrayOutputStream to write the workbook in.
	* @return true, if a byteStream could be created.
	* @throws IOException if the workbook cannot be written.
	 */
	protected boolean createExcelStream(ByteArrayOutputStream pStream) throws IOException {
		// The sheet list must be assigned before createSheets and write, because both work from
		// the inherited sheets field and an empty or stale list gives an empty workbook.
		sheets = getSheets();
		createSheets();
		write(pStream); //This will trigger the write operation (calls write implementations on the different cells)
		return true;
	}
	
	/**
	* Retrieves the sheets.
	* 
	* @return mSheets
	 */
	@Override
	public List<DefaultExcelSheet> getSheets() {
		// The sheets are built once and cached, so a second call reuses the same sheet objects and
		// does not read the reviews again.
		if(mSheets==null){
			mSheets = createReviewVernetzungsdatenSheets();
		}
		return mSheets;
	}
	/**
	* Generates all sheets.
	* This will generate a ReviewVernetzungsdaten sheet for each bustype that has reviews.
	* 
	* @return ReviewVernetzungsdatenSheets
	 */
	private List<DefaultExcelSheet> createReviewVernetzungsdatenSheets(){
		List<DefaultExcelSheet> lSheets = new ArrayList<DefaultExcelSheet>();
		// for each bus create a sheet with the bus name
		HashMap<Bustype, Set<Review>> reviewBustypes = getReviewsForBustype();
		// The vehicle map is built from the review map, so both maps carry the same keys, namely
		// every Bustype value.
		HashMap<Bustype, Set<Vehicle>> vehicleReviewBustypes = getVehiclesForBustype(reviewBustypes);

		for (Bustype bustype : Bustype.values()) {
			// A sheet is only added for a bustype whose review set is non-empty. This relies on
			// getReviewsForBustype putting a set, possibly empty, for every Bustype value.
			if(reviewBustypes.get(bustype).size()>0){
				ReviewNetDataSheet reviewNetDataSheet = new ReviewNetDataSheet(getFactory(), this, bustype, reviewBustypes, vehicleReviewBustypes);
				lSheets.add(reviewNetDataSheet);
			}
		}
		
		return lSheets;
	}
	
	/**
	* Generates a bus to related vehicles relation.
	*
	* @param reviewBustypes map containing a list of reviews for each bustype
	* @return vehicleHash Algorithm is done by: <Bus B; Vehicles of Reviews for B>
	 */
	protected HashMap<Bustype, Set<Vehicle>> getVehiclesForBustype(HashMap<Bustype, Set<Review>> reviewBustypes){
		HashMap<Bustype, Set<Vehicle>> vehicleHash = new HashMap<Bustype, Set<Vehicle>>();
		for (Bustype bustype: Bustype.values()) {
			// TreeSet relies on the natural ordering of Vehicle, so the same vehicle from several
			// mappings is stored once, in sorted order.
			Set<Vehicle> lVehicles = new TreeSet<Vehicle>();
			// Reviews without a last version are skipped here as well, so the vehicle sets only
			// cover reviews that getReviewsForBustype could also have collected.
			for (Review lReview : reviewBustypes.get(bustype)) {
				ReviewVersion lReviewVersion = lReview.getLastVersion();
				if(lReviewVersion==null){
					continue;
				}
				for (Interface lInterface : lReviewVersion.getInterfaces()) {
					for (InterfaceMapping lInterfaceMapping : lInterface.getInterfaceMappings()) {
						// A mapping with no bus systems counts toward Not_Defined. A mapping that
						// has bus systems counts toward each bustype it names, so one vehicle can
						// show up under several bustypes.
						if(lInterfaceMapping.getBussystems().size()==0 && bustype == Bustype.Not_Defined){
							lVehicles.add(lInterfaceMapping.getVehicle());
						}
						for (Bussystem lBussystem : lInterfaceMapping.getBussystems()) {
							if(lBussystem.getBustype() == bustype){
								lVehicles.add(lInterfaceMapping.getVehicle());
							}
						}
					}
				}
			}
			vehicleHash.put(bustype, lVehicles);
		}
		return vehicleHash;
	}
	
	/**
	* Generates a bus to related reviews relation.
	* Iterates over all bustypes and collects the reviews whose last version uses the bustype.
	* Final Structure: <BusType->[Reviews]>
	* 
	* @return reviewHash Algorithm is done by: <Bus B; Reviews using B>
	 */
	protected HashMap<Bustype, Set<Review>> getReviewsForBustype(){
		HashMap<Bustype, Set<Review>> reviewHash = new HashMap<Bustype, Set<Review>>();
		for (Bustype bustype : Bustype.values()) {
			// The comparator orders by name, so two different reviews with the same name count as
			// duplicates and only the first one is kept. A null name would make compare fail.
			Set<Review> lReviews = new TreeSet<Review>(new ReviewComparator());
			// All reviews are read from the factory once per bustype. With n bustypes, the full
			// review list is scanned n times.
			for (Object lObject: getFactory().readAllObjects(Review.class)) {
				Review lReview = (Review)lObject;
				ReviewVersion lReviewVersion = lReview.getLastVersion();
				if(lReviewVersion==null){
					continue;
				}
				EcuType lEcuType = lReview.getEcuType();
				if (lEcuType == null) {
					// ohne Steuergerätetyp wird ein Review nicht übernommen
					continue;
				}
				// wenn Review Interfaces besitzt, werden diese iteriert
				for (Interface lInterface : lReviewVersion.getInterfaces()) {
					// An interface with no mappings puts its review under Not_Defined, the same as
					// a mapping with no bus systems further down.
					if(lInterface.getInterfaceMappings().size()==0 && bustype == Bustype.Not_Defined){
						lReviews.add(lReview);
					}
					for (InterfaceMapping lInterfaceMapping : lInterface.getInterfaceMappings()) {
						if(lInterfaceMapping.getBussystems().size()==0 && bustype == Bustype.Not_Defined){
							lReviews.add(lReview);
						}
						for (Bussystem lBussystem : lInterfaceMapping.getBussystems()) {
							if(lBussystem.getBustype() == bustype){
								lReviews.add(lReview);
							}
						}
					}
				}
			}
			reviewHash.put(bustype, lReviews);
		}
		return reviewHash;
	}
	
	/**
	* ReviewComparator.
	* Comparator to compare two Reviews by name.
	 */
	private static final class ReviewComparator implements Comparator<Review> {
		public int compare(Review o1, Review o2) {
			// Names are compared with String.compareTo, so the order is case-sensitive and follows
			// character codes.
			return (o1).getName().compareTo(o2.getName());
		}
	}
}
