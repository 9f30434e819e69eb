<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE helpset PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp HelpSet Version 2.0//EN" "http://java.sun.com/products/javahelp/helpset_2_0.dtd">
<!-- Help set of the network editor (BusnetGlobals: "Help/EEDB.hs"; MainFrame.getHelpBroker). -->
<helpset version="2.0">
  <title>EEDB Hilfe</title>
  <maps>
    <homeID>EEDB</homeID>
    <mapref location="Map.jhm"/>
  </maps>
  <presentation default="true">
    <name>MainWindow</name>
    <size width="700" height="500"/>
    <location x="100" y="100"/>
    <title>EEDB Hilfe</title>
  </presentation>
</helpset>
