package de.evrirel.eedb.network.exchange.review.exporting;

import de.evrirel.eedb.network.businessobjects.review.Bussystem.Bustype;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.factory.Factory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
* ReviewOverviewWorkbook.java -
* 
* Title: ReviewOverviewWorkbook
* Description: A ReviewOverviewWorkbook implements some standard functionality for the generated spread sheet.
* 
* @see de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook
*/
public class ReviewOverviewWorkbook extends ExcelWorkbook {


	private List<DefaultExcelSheet> mSheets = null;
	private Vehicle vehicle;
	
	/**
	* ReviewOverviewWorkbook.
	* 
	* @param pProxiedFactory Factory to retrieve data.
	* @param pVehicle The related vehicle for the workbook.
	 */
	protected ReviewOverviewWorkbook(Factory pProxiedFactory, Vehicle pVehicle) {
		super(pProxiedFactory);
		setVehicle(pVehicle);
	}
	
	/**
	* Sets a vehicle.
	* 
	* @param pVehicle The related vehicle for the workbook.
	 */
	protected void setVehicle(Vehicle pVehicle){
		vehicle = pVehicle;
	}
	
	/**
	* Creates the ByteArrayOutputStream.
	* 
	* @param pStream ByteArrayOutputStream to write the workbook in.
	* @return true, if a byteStream could be created.
	* @throws IOException if the workbook cannot be written.
	 */
	protected boolean createExcelStream(ByteArrayOutputStream pStream) throws IOException {
		// Without a vehicle no sheets can be built, so nothing is written and false is returned.
		if(vehicle==null){
			return false;
		}
		// The sheets must be assigned before createSheets and write use the inherited sheets
		// field.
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
		// Built once and cached. Later calls return the same sheets even if setVehicle has changed
		// the vehicle since.
		if(mSheets==null){
			mSheets = createReviewUebersichtSheets();
		}
		return mSheets;
	}
	
	/**
	* Generates all sheets.
	* This will generate a ReviewÜbersicht sheet for each bus.
	* 
	* @return ReviewÜbersichtSheets
	 */
	private List<DefaultExcelSheet> createReviewUebersichtSheets(){
		List<DefaultExcelSheet> lSheets = new ArrayList<DefaultExcelSheet>();
		//CAN
		List<Review> lReviewList = new ArrayList<Review>(vehicle.getReviewsForBustype(Bustype.HighSpeed_CAN)); 
		lReviewList.addAll(vehicle.getReviewsForBustype(Bustype.LowSpeed_CAN));
		lSheets.add(new ReviewOverviewSheet(vehicle, "CAN", lReviewList, this));
		
		//Flexray
		lSheets.add(new ReviewOverviewSheet(vehicle, "Flexray", new ArrayList<Review>(vehicle.getReviewsForBustype(Bustype.FlexRay)), this));
		
		//LIN
		lSheets.add(new ReviewOverviewSheet(vehicle, "LIN", new ArrayList<Review>(vehicle.getReviewsForBustype(Bustype.Lin)), this));
		
		//Most
		lSheets.add(new ReviewOverviewSheet(vehicle, "Most", new ArrayList<Review>(vehicle.getReviewsForBustype(Bustype.MOST)), this));
		
		//Can FD 2
		lSheets.add(new ReviewOverviewSheet(vehicle, Bustype.CAN_FD_2_Mbit_s.toString(), new ArrayList<Review>(vehicle.getReviewsForBustype(Bustype.CAN_FD_2_Mbit_s)), this));
		
		//Can FD 5
		lSheets.add(new ReviewOverviewSheet(vehicle, Bustype.CAN_FD_5_Mbit_s.toString(), new ArrayList<Review>(vehicle.getReviewsForBustype(Bustype.CAN_FD_5_Mbit_s)), this));
		
		//Ethernet 100 Mbit
		lSheets.add(new ReviewOverviewSheet(vehicle, Bustype.Ethernet_100_MBit_s_100BASE_T1.toString(), new ArrayList<Review>(vehicle.getReviewsForBustype(Bustype.Ethernet_100_MBit_s_100BASE_T1)), this));
		
		//Ethernet 1 Gbit 1000 BASE T1
		lSheets.add(new ReviewOverviewSheet(vehicle, Bustype.Ethernet_1_GBit_s_1000BASE_T1.toString(), new ArrayList<Review>(vehicle.getReviewsForBustype(Bustype.Ethernet_1_GBit_s_1000BASE_T1)), this));
		
		//Ethernet 1 Gbit Coax
		lSheets.add(new ReviewOverviewSheet(vehicle, Bustype.Ethernet_1_GBit_s_Coax.toString(), new ArrayList<Review>(vehicle.getReviewsForBustype(Bustype.Ethernet_1_GBit_s_Coax)), this));
		
		//none
		List<Review> lReviewWithoutBussystemList = new ArrayList<Review>(vehicle.getReviewsWithoutBussystem());
		// A null bus name makes the sheet fall back to the "Ohne Bussystem Zuordnung" title.
		lSheets.add(new ReviewOverviewSheet(vehicle, null, lReviewWithoutBussystemList, this));
		
		return lSheets;
	}
}
