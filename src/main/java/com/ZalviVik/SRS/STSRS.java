/*
 * Holds a reference system as a name and a proj4 parameter string, and converts between that
 * string, ESRI WKT and parsed parts. The constructors and factories build the string, and each one
 * passes it through SetParameters, which also drops the cached proj4j system. GetCRS rebuilds that
 * system lazily from the string. GetProjectionSystem parses the string into ESRI parameters
 * through the PROJECTIONS table; GetWKT writes them out and NewFromWKT reads them back with the
 * same table. WKTNode parses WKT text into a tree.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.EPSG.STEPSGDatabase;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;

/**
 * A spatial reference system: a name and proj4 parameters, which org.locationtech.proj4j turns
 * into the coordinate reference system that does the projection maths. Projected systems are
 * described by an STProjectionSystem; .prj files hold the ESRI WKT form (GetWKT / NewFromWKT).
 */
public class STSRS extends STBase {

	/** ESRI projection name, proj4 name, then proj4 key:ESRI parameter name pairs in ESRI order */
	private static final String[][] PROJECTIONS = {
		{ "Transverse_Mercator", "tmerc", "x_0:False_Easting", "y_0:False_Northing", "lon_0:Central_Meridian", "k_0:Scale_Factor", "lat_0:Latitude_Of_Origin" },
		{ "Lambert_Conformal_Conic", "lcc", "x_0:False_Easting", "y_0:False_Northing", "lon_0:Central_Meridian", "lat_1:Standard_Parallel_1",
			"lat_2:Standard_Parallel_2", "k_0:Scale_Factor", "lat_0:Latitude_Of_Origin" },
		{ "Albers", "aea", "x_0:False_Easting", "y_0:False_Northing", "lon_0:Central_Meridian", "lat_1:Standard_Parallel_1",
			"lat_2:Standard_Parallel_2", "lat_0:Latitude_Of_Origin" },
		{ "Mercator", "merc", "x_0:False_Easting", "y_0:False_Northing", "lon_0:Central_Meridian", "lat_ts:Standard_Parallel_1" },
		{ "Lambert_Azimuthal_Equal_Area", "laea", "x_0:False_Easting", "y_0:False_Northing", "lon_0:Central_Meridian", "lat_0:Latitude_Of_Origin" },
		{ "Stereographic", "stere", "x_0:False_Easting", "y_0:False_Northing", "lon_0:Central_Meridian", "k_0:Scale_Factor", "lat_0:Latitude_Of_Origin" },
		{ "Double_Stereographic", "sterea", "x_0:False_Easting", "y_0:False_Northing", "lon_0:Central_Meridian", "k_0:Scale_Factor", "lat_0:Latitude_Of_Origin" },
		{ "Equidistant_Cylindrical", "eqc", "x_0:False_Easting", "y_0:False_Northing", "lon_0:Central_Meridian", "lat_ts:Standard_Parallel_1" },
		{ "Cassini", "cass", "x_0:False_Easting", "y_0:False_Northing", "lon_0:Central_Meridian", "lat_0:Latitude_Of_Origin" },
		{ "Polyconic", "poly", "x_0:False_Easting", "y_0:False_Northing", "lon_0:Central_Meridian", "lat_0:Latitude_Of_Origin" },
		{ "Sinusoidal", "sinu", "x_0:False_Easting", "y_0:False_Northing", "lon_0:Central_Meridian" },
		{ "Mollweide", "moll", "x_0:False_Easting", "y_0:False_Northing", "lon_0:Central_Meridian" } };

	/**
	 * The proj4 string every other member derives from; only SetParameters assigns it.
	 */
	private String Parameters;
	/**
	 * Cache for GetCRS; null means it must be built again from Parameters.
	 */
	private CoordinateReferenceSystem TheCRS = null;

	/** Geographic WGS 84 until set otherwise */
	public STSRS() throws Exception {
		// Gives the name "GCS_WGS_1984" and the parameters "+proj=longlat +datum=WGS84".
		this("GCS_" + STGCS.WGS_84.ESRIName, "+proj=longlat " + STGCS.WGS_84.Parameters);
	}

	public STSRS(String TheName, String TheParameters) throws Exception {
		SetName(TheName);
		// Runs after SetName and goes through SetParameters, so NAD27 and NAD83 datum tokens are
		// rewritten here too.
		SetParameters(TheParameters);
	}

	public static STSRS NewGeographic(STGCS TheGCS) throws Exception {
		return new STSRS("GCS_" + TheGCS.ESRIName, "+proj=longlat " + TheGCS.Parameters);
	}

	/** (datum, zone 1-60, southern hemisphere?) */
	public static STSRS NewUTM(STGCS TheGCS, int Zone, boolean South) throws Exception {
		if (Zone < 1 || Zone > 60) throw new Exception("Sorry, UTM zones run from 1 to 60, not " + Zone);
		// For NAD83 zone 10 north this gives "North_American_1983_UTM_Zone_10N" with "+proj=utm
		// +zone=10 +ellps=GRS80 +towgs84=0,0,0,0,0,0,0 +units=m".
		return new STSRS(TheGCS.ESRIName + "_UTM_Zone_" + Zone + (South ? "S" : "N"),
			"+proj=utm +zone=" + Zone + (South ? " +south " : " ") + TheGCS.Parameters + " +units=m");
	}

	/**
	 * A State Plane zone, e.g. (NAD83, "Colorado", "Central", METER), looked up by its EPSG name
	 * ("NAD83 / Colorado Central") in the definitions proj4j-epsg ships; the output is in TheUnit.
	 */
	public static STSRS NewStatePlane(STGCS TheGCS, String State, String Zone, STLinearUnit TheUnit) throws Exception {
		// The enum name of WGS_84 is "WGS_84", so that datum is spelled out as "WGS 84"; the
		// others use "NAD27" or "NAD83".
		String EPSGName = (TheGCS == STGCS.WGS_84 ? "WGS 84" : TheGCS.name()) + " / " + State + " " + Zone;
		String[] TheEntry = null;
		for (String[] Entry : STEPSGDatabase.ReadDefinitions()) {
			// An exact name match always wins; otherwise the first entry whose name adds a
			// parenthesised suffix is kept, and later suffixed entries don't replace it.
			if (Entry[1].equals(EPSGName) || (TheEntry == null && Entry[1].startsWith(EPSGName + " ("))) TheEntry = Entry;
		}
		if (TheEntry == null) throw new Exception("Sorry, there is no State Plane zone " + EPSGName);
		// Strips the EPSG entry's datum, ellipsoid, unit and no_defs tokens so that the chosen GCS
		// parameters and unit appended below are the only ones.
		String TheParameters = TheEntry[2].replaceAll("\\+(datum|ellps|towgs84|nadgrids|units|to_meter|no_defs)\\S*", "").trim();
		// A METER zone keeps the plain EPSG name; FOOT_US gives, for example, "NAD83 / Colorado
		// Central (Foot_US)".
		return new STSRS(EPSGName + (TheUnit == STLinearUnit.METER ? "" : " (" + TheUnit.ESRIName + ")"),
			TheParameters + " " + TheGCS.Parameters + " +units=" + TheUnit.Proj4Code);
	}

	/** The EPSG system with this code, from the definitions proj4j-epsg ships */
	public static STSRS NewFromEPSG(int Code) throws Exception {
		for (String[] Entry : STEPSGDatabase.ReadDefinitions()) {
			// Codes are compared as decimal strings, so 4326 matches the entry "4326".
			if (Entry[0].equals(Integer.toString(Code))) return new STSRS(Entry[1], Entry[2]);
		}
		throw new Exception("Sorry, there is no EPSG reference system " + Code);
	}

	public String GetParameters() { return Parameters; }

	/** The name, as lists show it */
	@Override
	public String toString() {
		// Falls back to the parameter string when GetName throws.
		try { return GetName(); } catch (Exception TheException) { return Parameters; }
	}

	/** proj4j lacks the NADCON grids that +datum=NAD27 asks for, so the datums use the STGCS parameters */
	public void SetParameters(String TheParameters) {
		// The lookahead requires the datum token to end at whitespace or the string end, so
		// "+datum=NAD27" becomes "+ellps=clrk66 +towgs84=-8,160,176,0,0,0,0" but a longer word is
		// left alone.
		for (STGCS TheGCS : new STGCS[] { STGCS.NAD27, STGCS.NAD83 })
			TheParameters = TheParameters.replaceAll("\\+datum=" + TheGCS.Proj4Datum + "(?=\\s|$)", TheGCS.Parameters);
		// Also removes every "<>" and trims before storing.
		Parameters = TheParameters.replace("<>", "").trim();
		// Forces GetCRS to rebuild from the new string.
		TheCRS = null;
	}

	public CoordinateReferenceSystem GetCRS() throws Exception {
		if (TheCRS == null) TheCRS = new CRSFactory().createFromParameters(null, Parameters);
		return TheCRS;
	}

	/** The GCS of this system when it is one of STGCS, else null */
	public STGCS GetGCS() { return STGCS.FromParameters(Parameters); }

	/**
	 * Only tokens starting with "+" count; flags such as "+south" map to "", and a repeated key
	 * keeps its last value.
	 */
	private static LinkedHashMap<String, String> ParseParameters(String TheParameters) {
		LinkedHashMap<String, String> Result = new LinkedHashMap<String, String>();
		for (String Token : TheParameters.trim().split("\\s+")) {
			if (!Token.startsWith("+")) continue;
			int Equal = Token.indexOf('=');
			if (Equal < 0) Result.put(Token.substring(1), "");
			else Result.put(Token.substring(1, Equal), Token.substring(Equal + 1));
		}
		return Result;
	}

	/** The PROJECTIONS row whose entry Column (0 ESRI, 1 proj4) matches, or null */
	private static String[] FindProjection(String Name, int Column) {
		for (String[] Row : PROJECTIONS) if (Row[Column].equalsIgnoreCase(Name)) return Row;
		return null;
	}

	/** The projection, or null for a geographic system (no projection) */
	public STProjectionSystem GetProjectionSystem() throws Exception {
		LinkedHashMap<String, String> P = ParseParameters(Parameters);
		String Proj = P.get("proj");
		if (Proj == null || Proj.equals("longlat") || Proj.equals("latlong")) return null;
		if (Proj.equals("utm")) {
			Proj = "tmerc";
			// UTM central meridian is -183 + 6 × zone: zone 1 gives -177, zone 33 gives 15.
			P.put("lon_0", Integer.toString(-183 + 6 * Integer.parseInt(P.get("zone"))));
			P.put("k_0", "0.9996");
			P.put("x_0", "500000");
			// Southern zones take a false northing of 10,000,000.
			P.put("y_0", P.containsKey("south") ? "10000000" : "0");
		}
		// A "+k" value serves as k_0 unless k_0 is already given; otherwise the scale factor is 1.
		if (P.containsKey("k")) P.putIfAbsent("k_0", P.get("k"));
		P.putIfAbsent("k_0", "1");
		// A single standard parallel is copied to lat_2, so both ESRI standard parallels get a
		// value.
		if (P.containsKey("lat_1")) P.putIfAbsent("lat_2", P.get("lat_1"));
		String[] Row = FindProjection(Proj, 1);
		STPCSValues Values = new STPCSValues();
		if (Row != null) {
			for (int i = 2; i < Row.length; i++) {
				String[] KeyName = Row[i].split(":");
				// Parameters absent from the proj4 string are written as 0.
				Values.Add(KeyName[1], P.containsKey(KeyName[0]) ? Double.parseDouble(P.get(KeyName[0])) : 0);
			}
		}
		// Read back from proj4j: for "+units=us-ft" getFromMetres is 3937/1200, so ToMeter is
		// 1200/3937, about 0.3048006, which FromToMeter matches to FOOT_US within 1e-9.
		double ToMeter = 1 / GetCRS().getProjection().getFromMetres();
		STLinearUnit TheUnit = STLinearUnit.FromToMeter(ToMeter);
		// A projection without a PROJECTIONS row keeps its proj4 name and gets no parameters.
		return new STProjectionSystem(Row != null ? Row[0] : Proj, Values,
			TheUnit != null ? TheUnit.ESRIName : GetCRS().getProjection().getUnits().name, ToMeter);
	}

	/** The ESRI WKT form (.prj) */
	public String GetWKT() throws Exception {
		String GeogCS;
		STGCS TheGCS = GetGCS();
		if (TheGCS != null) {
			GeogCS = GeogCSWKT(TheGCS.ESRIName, TheGCS.SpheroidName, TheGCS.A, TheGCS.InverseFlattening);
		} else {
			org.locationtech.proj4j.datum.Ellipsoid E = GetCRS().getProjection().getEllipsoid();
			double ES = E.getEccentricitySquared();
			// Inverse flattening comes from the eccentricity squared as 1 / (1 - sqrt(1 - e²)); a
			// sphere (e² = 0) is written as 0.
			GeogCS = GeogCSWKT(GetCRS().getDatum().getName().replaceAll("\\W+", "_"), E.getName().replaceAll("\\W+", "_"),
				E.getA(), ES == 0 ? 0 : 1 / (1 - Math.sqrt(1 - ES)));
		}
		STProjectionSystem TheSystem = GetProjectionSystem();
		if (TheSystem == null) return GeogCS;
		// Only projections in PROJECTIONS can be named in the ESRI form.
		if (FindProjection(TheSystem.GetName(), 0) == null)
			throw new Exception("Sorry, the projection " + TheSystem.GetName() + " can't be written as a .prj");
		StringBuilder Result = new StringBuilder("PROJCS[\"" + GetName() + "\"," + GeogCS + ",PROJECTION[\"" + TheSystem.GetName() + "\"]");
		STPCSValues Values = TheSystem.GetPCSValues();
		for (int i = 0; i < Values.GetNumParameters(); i++)
			Result.append(",PARAMETER[\"" + Values.GetParameterName(i) + "\"," + Values.GetParameterValue(i) + "]");
		// Doubles are appended with Java's default formatting, so 500000 appears as "500000.0".
		return Result + ",UNIT[\"" + TheSystem.GetUnitName() + "\"," + TheSystem.GetToMeter() + "]]";
	}

	private String GeogCSWKT(String Datum, String Spheroid, double A, double InverseFlattening) throws Exception {
		// A geographic system's GEOGCS carries the system's own name; inside a PROJCS it is "GCS_"
		// plus the datum.
		String TheName = GetProjectionSystem() == null ? GetName() : "GCS_" + Datum;
		return "GEOGCS[\"" + TheName + "\",DATUM[\"D_" + Datum + "\",SPHEROID[\"" + Spheroid + "\"," + A + "," + InverseFlattening
			+ "]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";
	}

	/** A reference system from ESRI (or OGC) WKT, as in a .prj file */
	public static STSRS NewFromWKT(String TheWKT) throws Exception {
		WKTNode Root = new WKTNode(TheWKT.trim());
		// A PROJCS root must contain a GEOGCS child.
		WKTNode GeogCS = Root.Key.equals("GEOGCS") ? Root : Root.Child("GEOGCS");
		if (GeogCS == null || !(Root.Key.equals("GEOGCS") || Root.Key.equals("PROJCS")))
			throw new Exception("Sorry, this is not a GEOGCS or PROJCS reference system: " + TheWKT);
		WKTNode Datum = GeogCS.Child("DATUM");
		// Known datums take the STGCS parameters; any other datum is built from its SPHEROID and
		// optional TOWGS84.
		STGCS TheGCS = STGCS.FromDatumName((String) Datum.Args.get(0));
		String DatumParameters;
		if (TheGCS != null) DatumParameters = TheGCS.Parameters;
		else {
			WKTNode Spheroid = Datum.Child("SPHEROID"), ToWGS84 = Datum.Child("TOWGS84");
			double A = (Double) Spheroid.Args.get(1), RF = (Double) Spheroid.Args.get(2);
			// An inverse flattening of 0 marks a sphere, so b is set equal to a.
			DatumParameters = "+a=" + A + (RF == 0 ? " +b=" + A : " +rf=" + RF);
			// The argument list prints as "[1.0, 2.0, 3.0]"; removing brackets and spaces gives
			// "1.0,2.0,3.0".
			if (ToWGS84 != null) DatumParameters += " +towgs84=" + ToWGS84.Args.toString().replaceAll("[\\[\\] ]", "");
		}
		if (Root == GeogCS) return new STSRS((String) Root.Args.get(0), "+proj=longlat " + DatumParameters);

		String ProjectionName = (String) Root.Child("PROJECTION").Args.get(0);
		String[] Row = FindProjection(ProjectionName, 0);
		if (Row == null) throw new Exception("Sorry, the projection " + ProjectionName + " is not supported");
		StringBuilder Result = new StringBuilder("+proj=" + Row[1]);
		// ESRI parameter names are matched case-insensitively; parameters without a row entry are
		// dropped.
		for (Object Arg : Root.Args) {
			if (!(Arg instanceof WKTNode) || !((WKTNode) Arg).Key.equals("PARAMETER")) continue;
			WKTNode Parameter = (WKTNode) Arg;
			for (int i = 2; i < Row.length; i++) {
				String[] KeyName = Row[i].split(":");
				if (KeyName[1].equalsIgnoreCase((String) Parameter.Args.get(0))) Result.append(" +" + KeyName[0] + "=" + Parameter.Args.get(1));
			}
		}
		// Reads the PROJCS's own UNIT, not the degree unit inside GEOGCS.
		double ToMeter = (Double) Root.Child("UNIT").Args.get(1);
		STLinearUnit TheUnit = STLinearUnit.FromToMeter(ToMeter);
		// A unit that STLinearUnit does not know is carried as a bare metre factor.
		Result.append(" " + DatumParameters + (TheUnit != null ? " +units=" + TheUnit.Proj4Code : " +to_meter=" + ToMeter));
		return new STSRS((String) Root.Args.get(0), Result.toString());
	}

	/** A WKT element: its keyword and arguments (String, Double or WKTNode) */
	private static class WKTNode {
		String Key;
		ArrayList<Object> Args = new ArrayList<Object>();

		WKTNode(String Text) throws Exception {
			// All levels share one cursor array, so a nested node leaves the parent's position
			// just after the child's closing bracket.
			this(Text, new int[] { 0 });
		}

		private WKTNode(String Text, int[] Index) throws Exception {
			int Start = Index[0];
			while (Character.isLetterOrDigit(Text.charAt(Index[0])) || Text.charAt(Index[0]) == '_') Index[0]++;
			Key = Text.substring(Start, Index[0]).toUpperCase();
			// Square brackets and parentheses are both accepted as WKT delimiters.
			if (Text.charAt(Index[0]) != '[' && Text.charAt(Index[0]) != '(') throw new Exception("Sorry, bad WKT near " + Key);
			Index[0]++;
			while (true) {
				char C = Text.charAt(Index[0]);
				// The closing bracket is consumed, so the caller continues after it.
				if (C == ']' || C == ')') { Index[0]++; return; }
				if (C == ',' || Character.isWhitespace(C)) { Index[0]++; continue; }
				if (C == '"') {
					// A quoted string runs to the next quote; no escape form is handled.
					int End = Text.indexOf('"', Index[0] + 1);
					Args.add(Text.substring(Index[0] + 1, End));
					Index[0] = End + 1;
				} else if (Character.isLetter(C)) {
					int Here = Index[0];
					while (Character.isLetterOrDigit(Text.charAt(Index[0])) || Text.charAt(Index[0]) == '_') Index[0]++;
					char Next = Text.charAt(Index[0]);
					// A bare word followed by a bracket is a child element, so the cursor rewinds
					// and the child parses its own keyword; otherwise the word is kept as a
					// String.
					if (Next == '[' || Next == '(') { Index[0] = Here; Args.add(new WKTNode(Text, Index)); }
					else Args.add(Text.substring(Here, Index[0]));
				} else {
					int Here = Index[0];
					while ("0123456789+-.eE".indexOf(Text.charAt(Index[0])) >= 0) Index[0]++;
					// Anything else is read as a number made of digits, sign, point and exponent
					// characters.
					Args.add(Double.parseDouble(Text.substring(Here, Index[0])));
				}
			}
		}

		/**
		 * Returns the first direct child with that keyword, or null.
		 */
		WKTNode Child(String TheKey) {
			for (Object Arg : Args) if (Arg instanceof WKTNode && ((WKTNode) Arg).Key.equals(TheKey)) return (WKTNode) Arg;
			return null;
		}
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		// Only the parameter string is stored; the CRS is rebuilt from it on load.
		TheSettings.Add(STSRS.class, "Parameters", Parameters);
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		// Goes through SetParameters, so datum rewriting and the cache reset apply; a missing
		// entry keeps the current string.
		SetParameters(TheSettings.Get(STSRS.class, "Parameters", Parameters));
	}
}
