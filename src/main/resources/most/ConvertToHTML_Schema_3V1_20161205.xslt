<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a MOST function catalog (schema 3.1 format) into HTML (HTMLTransformation.ConvertToHTML_XSD).
     Shows the document as nested lists: each element with its attributes and its text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<xsl:template match="/">
		<html>
			<head>
				<title>Funktionskatalog</title>
				<link rel="stylesheet" type="text/css" href="most.css"/>
			</head>
			<body>
				<h1>Funktionskatalog</h1>
				<ul>
					<xsl:apply-templates select="*"/>
				</ul>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="*">
		<li>
			<b><xsl:value-of select="local-name()"/></b>
			<xsl:for-each select="@*">
				<xsl:text> </xsl:text>
				<i><xsl:value-of select="local-name()"/></i>=<xsl:value-of select="."/>
			</xsl:for-each>
			<xsl:if test="normalize-space(text()) != ''">
				<xsl:text>: </xsl:text>
				<xsl:value-of select="normalize-space(text())"/>
			</xsl:if>
			<xsl:if test="*">
				<ul>
					<xsl:apply-templates select="*"/>
				</ul>
			</xsl:if>
		</li>
	</xsl:template>
</xsl:stylesheet>
