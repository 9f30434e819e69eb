/*
 * Shared base for writers that build review reports as RTF through iText: subclasses create
 * mDocument, and the helpers here add tables to it, supply a lazily created Helvetica base font
 * and load logo images by resource key. Texts come from resRW, a German bundle until
 * setReviewLanguage replaces it.
 */
package de.evrirel.eedb.network.exchange.review.exporting;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;

import de.evrirel.eedb.network.exchange.ExchangeResources;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

public abstract class AbstractReviewWriterRtf
{
	protected Document mDocument;
	protected String mFileName;
	protected BaseFont mBaseFont;

	protected ResourceBundle resRW = ExchangeResources.getBundle(ExchangeResources.LANG.DE);
	
	/**
	 * Needs mDocument to be set; asks iText to keep the table on one page and returns the result
	 * of Document.add.
	 */
	protected boolean addTable(Table lTable) throws DocumentException
	{
		lTable.setTableFitsPage(true);
		return mDocument.add(lTable);
	}
	
	public void setFileName(String pFileName)
	{
		mFileName = pFileName;
	}
	
	/**
	 * Only text looked up after this call uses the new language.
	 */
	public void setReviewLanguage(ExchangeResources.LANG lLanguage)
	{
		resRW = ExchangeResources.getBundle(lLanguage);
	}	
	
	/**
	 * Creates the font once with Cp1252 encoding and no embedding, then returns the cached one;
	 * because failures are swallowed, the next call tries again and callers may get null.
	 */
	protected BaseFont getBaseFont()
	{
		if (mBaseFont == null)
		{
			// on failure the font stays null
			try
			{
				mBaseFont = BaseFont.createFont("Helvetica", "Cp1252", false);
			}
			catch (DocumentException pDocumentException)
			{
			}
			catch (IOException pIOException)
			{
			}
				
		}
		return mBaseFont;
	}	
	
	/**
	 * Each image helper resolves a URL from an ExchangeResources key and loads it with
	 * Image.getInstance, passing any loading error to the caller.
	 */
	protected Image getAudiImageBig() throws BadElementException, MalformedURLException, IOException
    {
		URL imageName = ExchangeResources.getURLFromKey("audi_gross.icon");
		return Image.getInstance(imageName);
    }
	
	protected Image getAudiImage() throws BadElementException, MalformedURLException, IOException
    {
		URL imageName = ExchangeResources.getURLFromKey("audi.icon");
		return Image.getInstance(imageName);
    }
	
	protected Image getVWImageBig() throws BadElementException, MalformedURLException, IOException
    {
		URL imageName = ExchangeResources.getURLFromKey("vw_gross.icon");
		return Image.getInstance(imageName);
    }
	
	protected Image getVWImage() throws BadElementException, MalformedURLException, IOException
    {
		URL imageName = ExchangeResources.getURLFromKey("vw.icon");
		return Image.getInstance(imageName);
    }
}
