package com.ZalviVik.Modeling;

import java.io.BufferedReader;
import java.io.FileReader;

/** Reads Maxent .lambdas files: one "name, lambda, min, max" line per feature, then the normalizer lines. */
public class STMaxentLambdas
{
	/** The number of model parameters: the feature lines with a non-zero lambda. */
	public static int FindNumParameters(String LambasFilePath) throws Exception
	{
		int NumParameters = 0;
		try (BufferedReader TheReader = new BufferedReader(new FileReader(LambasFilePath)))
		{
			String TheLine;
			while ((TheLine = TheReader.readLine()) != null)
			{
				String[] Fields = TheLine.split(",");
				if (Fields.length == 4 && Double.parseDouble(Fields[1].trim()) != 0)
					NumParameters++;
			}
		}
		return NumParameters;
	}
}
